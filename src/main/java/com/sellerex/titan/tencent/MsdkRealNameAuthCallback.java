/*
 * Reacts to the real-name check: a nonzero flag has MSDKManager log the user out with the
 * anti-addiction reason, and a zero flag does nothing.
 */
package com.sellerex.titan.tencent;

import com.sellerex.titan.GameApp;
import com.tencent.msdk.api.RealNameAuthRet;
import com.tencent.msdk.api.WGRealNameAuthObserver;

/**
 * The real-name check's result: a failed check signs the user out for anti-addiction.
 */
public class MsdkRealNameAuthCallback implements WGRealNameAuthObserver {
    @Override
    public void OnRealNameAuthNotify(RealNameAuthRet ret) {
        if (ret.flag != 0) {
            MSDKManager.getInstance().letUserLogout(GameApp.LOG_OUT_REASON_ANTI_ADDICTION);
        }
    }
}
