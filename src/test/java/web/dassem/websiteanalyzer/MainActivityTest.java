/*
 * Robolectric tests of the main screen. Each test builds a fresh MainActivity and works through a
 * shadow of its static WebView, calling the web and chrome clients and the HTMLOUT bridge by hand,
 * since no page or script really runs. They cover loading a typed URL, progress, handing over the
 * page source, showing a tapped element, console output closing the console, and how a console
 * script is wrapped.
 */
package web.dassem.websiteanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private ShadowWebView webView;

    @Before
    public void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Must come after setup, since onCreate is what assigns the static webView.
        webView = shadowOf(MainActivity.webView);
    }

    private MyJavaScriptInterface bridge() {
        return (MyJavaScriptInterface) webView.getJavascriptInterface("HTMLOUT");
    }

    private void consoleMessage(String message) {
        // Gives the chrome client a LOG message, as if the page had written it to its console.
        webView.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    private JavaScriptConsoleActivity openConsole() {
        main.findViewById(R.id.console).performClick();
        // The click only records the intent; Robolectric starts nothing, so the console screen is
        // built from that recorded intent.
        return Robolectric.buildActivity(JavaScriptConsoleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void goLoadsTypedUrlAndProgressMovesBar() {
        ((EditText) main.findViewById(R.id.url_text)).setText("https://example.com/");
        main.findViewById(R.id.go).performClick();
        assertEquals("https://example.com/", webView.getLastLoadedUrl());

        webView.getWebChromeClient().onProgressChanged(MainActivity.webView, 42);
        // The reported value of 42 reaches the bar unchanged.
        assertEquals(42, ((ProgressBar) main.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void finishedPageHandsItsSourceThroughTheBridge() {
        webView.getWebViewClient().onPageFinished(MainActivity.webView, "https://example.com/");
        assertEquals("https://example.com/", MainActivity.baseUrl);
        // Only the start is checked, because the same script goes on to add the click listener.
        assertTrue(webView.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));

        // No script runs here, so the bridge is called with the source that the page would send.
        bridge().processHTML("<html><body>page</body></html>");
        assertEquals("<html><body>page</body></html>", MainActivity.htmlSource);
    }

    @Test
    public void tappedElementShowsAndBecomesSearchQuery() {
        bridge().getHTMLElement("<a href=\"/x\">x</a>");
        assertEquals("<a href=\"/x\">x</a>", ((TextView) main.findViewById(R.id.outer_html)).getText().toString());
        // The element's HTML is both shown in outer_html and kept as ViewHtmlActivity's search
        // query.
        assertEquals("<a href=\"/x\">x</a>", ViewHtmlActivity.Companion.getSearchQuery());
    }

    @Test
    public void consoleMessageShowsAndTrueClosesConsole() {
        JavaScriptConsoleActivity console = openConsole();
        consoleMessage("x is not defined");
        // Console output lands in the main screen's layout, with a newline appended to each
        // message.
        assertEquals("x is not defined\n", ((TextView) main.findViewById(R.id.console_text)).getText().toString());
        // An error message leaves the console open.
        assertFalse(console.isFinishing());

        consoleMessage("true");
        // "true" is the success marker that the wrapped script logs, and it finishes the console
        // screen.
        assertTrue(console.isFinishing());
    }

    @Test
    public void runSendsWrappedScript() {
        JavaScriptConsoleActivity console = openConsole();
        ((EditText) console.findViewById(R.id.script)).setText("document.title = 'a'");
        console.findViewById(R.id.run).performClick();
        // The script sits between try{ and ;console.log('true'), so a thrown error logs its
        // message instead of the marker.
        assertEquals("javascript:try{document.title = 'a';console.log('true');}catch(e){console.log(e.message);}",
                webView.getLastLoadedUrl());
    }
}
