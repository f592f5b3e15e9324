// Stand-in for AppLovin MAX's banner view, an ad service that is not rebuilt here: a plain view
// that shows nothing of its own.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

public class MaxAdView extends View {

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void destroy() {
    }
}
