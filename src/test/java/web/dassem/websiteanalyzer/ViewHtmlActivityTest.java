/*
 * Robolectric tests of the page-source screen, which is always opened through the main screen's
 * Source button after htmlSource has been set. They check that the source is shown parsed and
 * reformatted and that tapping it brings up the keyboard. They also check that an empty source
 * closes the screen with a toast, that typed queries highlight matches without regard to case,
 * that the down and up menu items scroll between matches and wrap, and that check_html loads the
 * edited source, or an edited element spliced back into it, into the shared WebView.
 */
package web.dassem.websiteanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ViewHtmlActivityTest {
    private MainActivity main;

    @Before
    public void startApp() {
        // The query is static, so a tapped element from an earlier test would otherwise narrow
        // what open shows.
        ViewHtmlActivity.Companion.setSearchQuery(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the source screen from the main screen's Source button, as the app does. */
    private ViewHtmlActivity open(String html) {
        // The screen reads its source from this static field when it starts.
        MainActivity.htmlSource = html;
        main.findViewById(R.id.source).performClick();
        ViewHtmlActivity activity = Robolectric.buildActivity(ViewHtmlActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work the screen posted to the main looper before the test reads the views.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText source(ViewHtmlActivity activity) {
        return (EditText) activity.findViewById(R.id.viewHtml_pageSource);
    }

    private static int highlights(ViewHtmlActivity activity) {
        Spannable text = source(activity).getText();
        // Each highlighted match carries one BackgroundColorSpan, so the count equals the number
        // of matches shown.
        return text.getSpans(0, text.length(), BackgroundColorSpan.class).length;
    }

    private static void search(ViewHtmlActivity activity, String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_text)).setText(query);
        // Waits 700 ms of real time for the typed query to pass through the search stream; idle
        // then runs what that stream posted to the main looper.
        Thread.sleep(700);
        idle();
    }

    @Test
    public void sourceShowsParsedAndSerialised() {
        ViewHtmlActivity activity = open("<p>a<p>b");
        // jsoup closes the first p when the second opens, adds html, head and body, and indents
        // each level by one space.
        assertEquals("<html>\n <head></head>\n <body>\n  <p>a</p>\n  <p>b</p>\n </body>\n</html>",
                source(activity).getText().toString());

        source(activity).performClick();
        // The click handler focuses the editor and asks for the soft keyboard.
        assertTrue(source(activity).hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
    }

    @Test
    public void emptySourceShowsToastAndFinishes() {
        ViewHtmlActivity activity = open("");
        // The trailing space is part of the message text.
        assertEquals("Something went wrong. Please try again. ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedQueryHighlightsEveryMatchAnyCase() throws InterruptedException {
        ViewHtmlActivity activity = open("<div>Alpha</div><p>alpha beta</p>");
        search(activity, "ALPHA");
        // "ALPHA" matches both "Alpha" and "alpha", which gives two highlights.
        assertEquals(2, highlights(activity));

        search(activity, "a");
        // A one-letter query leaves no highlights, even though the source holds many a's, and the
        // earlier ones are cleared.
        assertEquals(0, highlights(activity));

        // The keyboard's search key searches at once.
        EditText searchBox = (EditText) activity.findViewById(R.id.search_text);
        searchBox.setText("beta");
        // The search key runs the query at once, with no wait, and highlights the single "beta".
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, highlights(activity));
    }

    @Test
    public void downAndUpScrollToMatchesAndWrap() throws InterruptedException {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < 90; i++) {
            // With i % 30 == 10, "mark" falls at paragraphs 10, 40 and 70, so there are three
            // matches spread apart.
            html.append(i % 30 == 10 ? "<p>mark</p>" : "<p>line</p>");
        }
        ViewHtmlActivity activity = open(html.toString());
        search(activity, "MARK");
        ScrollView scroller = (ScrollView) activity.findViewById(R.id.scroller);
        String text = source(activity).getText().toString();
        int[] tops = new int[3];
        // Each pass searches from just after the previous hit, starting at -1 so that the first
        // search starts at offset 0, and records the top of the line that holds the hit.
        for (int i = 0, offset = -1; i < 3; i++) {
            offset = text.indexOf("mark", offset + 1);
            Layout layout = source(activity).getLayout();
            tops[i] = layout.getLineTop(layout.getLineForOffset(offset));
        }
        int[] ids = {R.id.down, R.id.down, R.id.down, R.id.down, R.id.up};
        // After the search the first match sits at tops[0], so down steps to the second and third,
        // wraps to the first, moves on to the second, and up returns to the first.
        int[] expected = {tops[1], tops[2], tops[0], tops[1], tops[0]};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(activity).clickMenuItem(ids[i]);
            assertEquals(expected[i], scroller.getScrollY());
        }
    }

    @Test
    public void checkHtmlLoadsEditedSourceIntoThePage() {
        // Set by hand because no page has finished loading in this test.
        MainActivity.baseUrl = "https://example.com/";
        ShadowWebView webView = shadowOf(MainActivity.webView);

        ViewHtmlActivity whole = open("<p>a</p>");
        source(whole).setText("<p>edited</p>");
        shadowOf(whole).clickMenuItem(R.id.check_html);
        // The edited text is loaded exactly as typed, not reformatted.
        assertEquals("<p>edited</p>", webView.getLastLoadDataWithBaseURL().data);
        assertEquals("https://example.com/", webView.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(whole.isFinishing());

        // A tapped element is shown alone, and its edit goes back into the whole source.
        main.setTextViewTextOuter("<span>x</span>");
        // The element set just before is now the search query, so only the span is shown for
        // editing.
        ViewHtmlActivity fragment = open("<div><span>x</span></div>");
        assertEquals("<span>x</span>", source(fragment).getText().toString());
        source(fragment).setText("<span>y</span>");
        shadowOf(fragment).clickMenuItem(R.id.check_html);
        // The edit replaces the element inside the whole source, turning the div's x into y.
        assertEquals("<div><span>y</span></div>", webView.getLastLoadDataWithBaseURL().data);
    }
}
