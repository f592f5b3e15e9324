/*
 * Runs a search as soon as the keyboard's search key is pressed, passing the box's current text to
 * a new SearchQueryConsumer for the given screen.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import web.dassem.websiteanalyzer.ViewHtmlActivity;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final ViewHtmlActivity activity;

    public SearchEditorActionListener(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action returns false, so the editor keeps its default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        new SearchQueryConsumer(activity).accept(v.getText().toString());
        return true;
    }
}
