/*
 * Stand-in for the Midas billing SDK's entry point, which is not rebuilt here. Billing does not
 * happen: every payment answers unpaid (RESULT_FAILED) on the callback that the caller passes,
 * unless a test's own call to answerNextPayWith has set the next answer.
 */
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_NEED_LOGIN = Integer.MIN_VALUE;

    public static String env = "";
    public static boolean logEnable;
    public static APMidasBaseRequest initRequest;
    public static APMidasGoodsRequest lastPayRequest;
    private static Integer nextAnswer;

    /** For tests only: the result code of the next payment, or RESULT_NEED_LOGIN. */
    public static void answerNextPayWith(int resultCode) {
        nextAnswer = resultCode;
    }

    public static void setEnv(String value) {
        env = value;
    }

    public static void setLogEnable(boolean value) {
        logEnable = value;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        initRequest = request;
    }

    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        lastPayRequest = request;
        int answer = nextAnswer == null ? RESULT_FAILED : nextAnswer;
        nextAnswer = null;
        if (answer == RESULT_NEED_LOGIN) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = answer;
        response.resultMsg = answer == RESULT_FAILED ? "billing is not available" : "";
        callBack.MidasPayCallBack(response);
    }
}
