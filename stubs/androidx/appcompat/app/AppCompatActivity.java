// Stand-in for AndroidX AppCompat's activity (AndroidX is not served here): a framework Activity
// whose support action bar is the framework's own.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
