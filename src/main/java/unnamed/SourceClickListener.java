/*
 * On a tap, focuses the tapped view and asks the input method to show the soft keyboard for it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import web.dassem.websiteanalyzer.ViewHtmlActivity;

public class SourceClickListener implements View.OnClickListener {
    private final ViewHtmlActivity activity;

    public SourceClickListener(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Focus comes first because showSoftInput acts only on a view that has input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
