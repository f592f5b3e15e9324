/*
 * Screen where the user types JavaScript and runs it in the main screen's shared WebView. The one
 * live instance is kept in a static field, so finishActivity can close it from outside, as happens
 * when the page reports that the script succeeded.
 */
package web.dassem.websiteanalyzer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class JavaScriptConsoleActivity extends Activity {
    private static JavaScriptConsoleActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_java_script_console);
        activity = this;

        final EditText script = findViewById(R.id.script);
        findViewById(R.id.run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page logs "true" when the script ran, which closes this screen, else the error.
                MainActivity.webView.loadUrl("javascript:try{" + script.getText()
                        + ";console.log('true');}catch(e){console.log(e.message);}");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared so that a later finishActivity call does nothing instead of finishing a
        // destroyed screen.
        activity = null;
        super.onDestroy();
    }

    public static void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
