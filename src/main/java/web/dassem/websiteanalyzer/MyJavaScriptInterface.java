/*
 * Lets page script send HTML back to the app, either to a static MainActivity setter or to the
 * activity this bridge was built with.
 */
package web.dassem.websiteanalyzer;

import android.content.Context;
import android.webkit.JavascriptInterface;

class MyJavaScriptInterface {
    private Context context;

    MyJavaScriptInterface(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void processHTML(String html) {
        MainActivity.setHTMLSourceCode(html);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getHTMLElement(String html){
        // The context given to the constructor must be a MainActivity, or this cast throws
        // ClassCastException.
        MainActivity mActivity = (MainActivity) context;
        mActivity.setTextViewTextOuter(html);
    }


}
