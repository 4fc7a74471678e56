/*
 * Requests one runtime permission named in the launching intent and passes the result on. onCreate
 * reads the "permission", optional "requestCode" and optional "extra" extras, then asks the system
 * for that permission. The system answers through onRequestPermissionsResult, which hands the
 * result and the stored extra to a static handler found by reflection. Every path through the
 * result callback ends by finishing the activity.
 */
package com.tencent.msdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.tencent.msdk.api.refactor.Router;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.Logger;

import java.lang.reflect.Method;

public class PermissionActivity extends Activity {

    private int DefaultRequestCode = 1000000;
    /**
     * Used when the intent has no "requestCode" extra; the system hands this code back in the
     * result callback.
     */
    private int mRequestCode = 1000000;
    /**
     * Kept only so the result callback can forward it; stays null when the "extra" extra is
     * absent.
     */
    private String mExtra;
    private String mPermission;

    private void handlerIntent() {
        Intent intent = this.getIntent();
        try {
            if (intent != null && intent.hasExtra("permission")) {
                mPermission = intent.getStringExtra("permission");
                Logger.d("requestPermissions is：" + mPermission);
                // A missing or empty permission string ends the activity without making any
                // request.
                if (TextUtils.isEmpty(mPermission)) {
                    this.finish();
                    return;
                }

                if (intent.hasExtra("requestCode")) {
                    mRequestCode = intent.getIntExtra("requestCode", DefaultRequestCode);
                }

                if (intent.hasExtra("extra")) {
                    mExtra = intent.getStringExtra("extra");
                }
                // Only a single permission is requested per launch, so each result array is
                // expected to hold one entry.
                ActivityCompat.requestPermissions(this, new String[] { mPermission }, mRequestCode);

            } else {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent();
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty or null result arrays mean there is nothing to forward, so the activity just
        // closes.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            Logger.d("permission is null");
            this.finish();
            return;
        }
        Logger.d("requestCode:" + requestCode + " permissions:" + permissions[0] + " grantResults:" + grantResults[0]);
        if(Router.getInstance().runCppCode()) {
            try {
                // The handler is static, so it is invoked with a null receiver; any lookup or call
                // failure is logged and ignored.
                Class<?> cls = Class.forName("com.tencent.msdk.lbs.LbsRefactor");
                Method method = cls.getMethod("onRequestPermissionResult", int.class, String.class, String[].class, int[].class);
                method.invoke(null,requestCode, mExtra, permissions,grantResults);
            }catch (Exception e) {
                e.printStackTrace();
                MLog.i("onRequestPermissionsResult Exception");
            }
        }
        // Reached whether or not the handler ran or threw.
        this.finish();
    }
}
