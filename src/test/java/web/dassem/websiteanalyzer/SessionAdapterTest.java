/*
 * Checks that SessionAdapter fills each row's title from its list and lets only one row's radio
 * button stay checked. Two rows are laid out in a ListView, the first and then the second radio
 * button is clicked, and in the end only the second is selected and checked.
 */
package web.dassem.websiteanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionAdapterTest {

    /**
     * The child index matches the row position only while the list is unscrolled, as it is here.
     */
    private static RadioButton marked(ListView list, int row) {
        return (RadioButton) list.getChildAt(row).findViewById(R.id.marked);
    }

    @Test
    public void oneRowIsMarkedAtATime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        SessionAdapter adapter = new SessionAdapter(activity, R.layout.session_item, R.id.session_title,
                Arrays.asList("First", "Second"));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending layout, so that both row views exist before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.session_title)).getText().toString());
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.session_title)).getText().toString());

        marked(list, 0).performClick();
        // Runs pending main-thread work, so the rows reflect this click before the next row is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        marked(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getSelectedPosition());
        assertFalse(marked(list, 0).isChecked());
        assertTrue(marked(list, 1).isChecked());
    }
}
