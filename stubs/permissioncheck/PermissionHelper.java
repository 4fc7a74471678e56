/*
 * Stand-in for the permission-check helper library (permissioncheck.PermissionHelper): answers
 * through androidx's ContextCompat, 0 when granted.
 */
package permissioncheck;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
