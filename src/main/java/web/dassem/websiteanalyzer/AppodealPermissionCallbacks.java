/*
 * Gives Appodeal's PermissionsHelper a callback whose storage and coarse-location result handlers
 * take no action, keeping the activity it was built with.
 */
package web.dassem.websiteanalyzer;

import android.app.Activity;

import com.appodeal.ads.utils.PermissionsHelper;

class AppodealPermissionCallbacks implements PermissionsHelper.AppodealPermissionCallbacks {

    private final Activity mActivity;

    AppodealPermissionCallbacks(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void writeExternalStorageResponse(int result) {
    }

    @Override
    public void accessCoarseLocationResponse(int result) {
    }
}
