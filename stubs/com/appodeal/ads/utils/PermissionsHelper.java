// Stand-in for Appodeal's permission helper, an ad service that is not rebuilt here: only the
// callback interface that AppodealPermissionCallbacks implements.
package com.appodeal.ads.utils;

public class PermissionsHelper {

    public interface AppodealPermissionCallbacks {
        void writeExternalStorageResponse(int result);

        void accessCoarseLocationResponse(int result);
    }
}
