/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);

    void OnShareNotify(ShareRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(RelationRet ret);

    void OnLocationNotify(RelationRet ret);

    void OnLocationGotNotify(LocationRet ret);

    void OnLocationGotCountryFromIPNotify(GetCountryFromIPRet ret);

    void OnFeedbackNotify(int ret, String feedbackId);

    void OnAddWXCardNotify(CardRet ret);

    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();

    void OnCrashNotify(int crashType, String crashInfo, String crashTime, String crashIp);
}
