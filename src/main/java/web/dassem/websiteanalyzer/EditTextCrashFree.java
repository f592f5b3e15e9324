package web.dassem.websiteanalyzer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextCrashFree extends EditText {

    public EditTextCrashFree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The framework editor can throw this on a very long text; the touch is then dropped.
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException ignored) {
            return false;
        }
    }
}
