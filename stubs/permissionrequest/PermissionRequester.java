/*
 * Stand-in for the permission-request helper library (permissionrequest.PermissionRequester):
 * asks through androidx's ActivityCompat; the result reaches the activity's
 * onRequestPermissionsResult.
 */
package permissionrequest;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
