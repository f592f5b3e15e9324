/*
 * Passes page-load progress to MainActivity's progress bar and each console message to
 * MainActivity.setConsoleText. A message reading exactly "true" also finishes the JavaScript
 * console activity.
 */
package web.dassem.websiteanalyzer;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebsiteAnalyzerWebChromeClient extends WebChromeClient {
    private Context context;

    WebsiteAnalyzerWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The context must be a MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.setProgressBar(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        super.onConsoleMessage(consoleMessage);
        MainActivity.setConsoleText(consoleMessage.message(), context);
        if(consoleMessage != null && consoleMessage.message().equals("true")){
            JavaScriptConsoleActivity.finishActivity();
            return true;
        }
        // Both branches return true, so every console message is reported as handled.
        return true;
    }
}
