/*
 * Puts the given HTML into the source editor when run; run it on the main thread, since it changes
 * a view.
 */
package unnamed;

import web.dassem.websiteanalyzer.EditTextCrashFree;
import web.dassem.websiteanalyzer.ViewHtmlActivity;

public class ShowSourceTask implements Runnable {
    private final EditTextCrashFree htmlText;
    private final String html;

    public ShowSourceTask(EditTextCrashFree htmlText, String html, ViewHtmlActivity activity) {
        this.htmlText = htmlText;
        this.html = html;
    }

    @Override
    public void run() {
        htmlText.setText(html);
    }
}
