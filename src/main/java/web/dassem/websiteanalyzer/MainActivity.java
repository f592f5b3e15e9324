/*
 * Browses a typed URL in a WebView and exposes what the page holds to the app's other screens
 * through static fields. After each page finishes, it injects script that sends the whole source
 * to the HTMLOUT bridge and reports each tapped element; these calls end up in htmlSource and in
 * the tapped-element view. The chrome client moves the progress bar. The source and console
 * screens read webView, htmlSource and baseUrl, so those hold values only once this screen has
 * been created and a page has loaded.
 */
package web.dassem.websiteanalyzer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends Activity {
    /**
     * Last page source received through the bridge; the source screen shows it when opened.
     */
    public static String htmlSource;
    public static WebView webView;
    public static String baseUrl;

    private ProgressBar progressBar;
    private TextView textViewOuter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.progress);
        textViewOuter = findViewById(R.id.outer_html);
        final EditText urlText = findViewById(R.id.url_text);

        webView = findViewById(R.id.webview);
        // JavaScript must be on for the injected script and the bridge calls to run at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
        webView.setWebChromeClient(new WebsiteAnalyzerWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Kept as the base URL when edited source is loaded back, so relative links still
                // resolve against this page.
                baseUrl = url;
                // Hands the page source to the bridge, and each tapped element's HTML after it.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.documentElement.innerHTML+'</html>');"
                        + "document.addEventListener('click',function(e){window.HTMLOUT.getHTMLElement(e.target.outerHTML);},true);");
            }
        });

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is loaded unchanged; no scheme is added.
                webView.loadUrl(urlText.getText().toString());
            }
        });
        findViewById(R.id.source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ViewHtmlActivity.class));
            }
        });
        findViewById(R.id.console).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, JavaScriptConsoleActivity.class));
            }
        });
    }

    public static void setHTMLSourceCode(String html) {
        htmlSource = html;
    }

    public void setTextViewTextOuter(final String html) {
        // The tapped element also becomes the search query, so the source screen opens on that
        // element alone.
        ViewHtmlActivity.Companion.setSearchQuery(html);
        // Posted to the UI thread because the caller may be off it, as JavaScript bridge calls
        // are.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewOuter.setText(html);
            }
        });
    }

    public void setProgressBar(int progress) {
        progressBar.setProgress(progress);
    }

    public static void setConsoleText(String message, Context context) {
        // The context must be an Activity whose layout holds console_text, or this throws.
        TextView console = ((Activity) context).findViewById(R.id.console_text);
        console.append(message + "\n");
    }
}
