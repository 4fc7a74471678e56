/*
 * Stand-in for the sign-in SDK's permission helper (l.a_2): asks through androidx's
 * ActivityCompat.
 */
package l;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class a_2 {
    public static void l(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
