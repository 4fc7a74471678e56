/*
 * Stand-in for the sign-in SDK's entry point (MSDK WGPlatform), which is not rebuilt here. Sign-in
 * answers through the observer set with WGSetObserver, as the SDK does: each sign-in gets an open
 * id and tokens made for it; the record is kept until WGLogout. Queries and shares answer from
 * that sign-in. Only the members that the game code calls.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.notice.eMSDK_SCREENDIR;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.UUID;

public class WGPlatform {
    /** The flag of a record read when nobody is signed in. */
    public static final int FLAG_NOT_LOGGED_IN = 5001;

    public static Activity activity;
    public static MsdkBaseInfo baseInfo;
    public static WGPlatformObserver observer;
    public static WGRealNameAuthObserver realNameAuthObserver;
    public static int permission;
    public static LoginRet current;
    public static WakeupRet pendingWakeup;

    public static void Initialized(Activity a, MsdkBaseInfo info) {
        activity = a;
        baseInfo = info;
    }

    public static void WGSetPermission(int value) {
        permission = value;
    }

    public static void WGSetObserver(WGPlatformObserver o) {
        observer = o;
    }

    public static void WGSetRealNameAuthObserver(WGRealNameAuthObserver o) {
        realNameAuthObserver = o;
    }

    public static boolean IsDifferentActivity(Activity a) {
        return false;
    }

    /**
     * An intent that carries "platform" is a wake-up from that platform's app, reported with its
     * "openid" and "messageExt" extras.
     */
    public static boolean handleCallback(Intent intent) {
        if (intent == null || !intent.hasExtra("platform")) {
            return false;
        }
        WakeupRet ret = new WakeupRet();
        ret.platform = intent.getIntExtra("platform", 0);
        ret.open_id = String.valueOf(intent.getStringExtra("openid"));
        ret.messageExt = String.valueOf(intent.getStringExtra("messageExt"));
        ret.flag = current == null || current.open_id.equals(ret.open_id) ? 0 : 3003;
        pendingWakeup = ret;
        if (observer != null) {
            observer.OnWakeupNotify(ret);
        }
        return true;
    }

    static LoginRet signIn(EPlatform platform) {
        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.platform = platform.val();
        ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        long expiration = System.currentTimeMillis() / 1000 + 7200;
        if (platform == EPlatform.ePlatform_QQ) {
            ret.token.add(new TokenRet(LoginRet.QQ_ACCESS, UUID.randomUUID().toString(), expiration));
            ret.token.add(new TokenRet(LoginRet.QQ_PAY, UUID.randomUUID().toString(), expiration));
        } else {
            ret.token.add(new TokenRet(LoginRet.WX_ACCESS, UUID.randomUUID().toString(), expiration));
            ret.token.add(new TokenRet(LoginRet.WX_REFRESH, UUID.randomUUID().toString(), expiration + 30 * 86400));
        }
        ret.pf = (platform == EPlatform.ePlatform_QQ ? "qq_m_qq" : "wechat_wx") + "-android-" + ret.open_id.substring(0, 8);
        ret.pf_key = UUID.randomUUID().toString().replace("-", "");
        return ret;
    }

    static void notifyLogin(LoginRet ret) {
        if (observer != null) {
            observer.OnLoginNotify(ret);
        }
    }

    /**
     * ePlatform_None signs in again with the kept record, or answers FLAG_NOT_LOGGED_IN.
     */
    public static void WGLogin(EPlatform platform) {
        if (platform != EPlatform.ePlatform_None) {
            current = signIn(platform);
        }
        LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        // The observer hears this before WGLogin returns, on the caller's thread, whereas with the
        // MSDK the answer comes later, once sign-in has finished.
        notifyLogin(ret);
    }

    public static void WGQrCodeLogin(EPlatform platform) {
        WGLogin(platform);
    }

    public static int WGGetLoginRecord(LoginRet ret) {
        if (current == null) {
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.platform = 0;
            return 0;
        }
        ret.flag = current.flag;
        ret.platform = current.platform;
        ret.desc = current.desc;
        ret.open_id = current.open_id;
        ret.pf = current.pf;
        ret.pf_key = current.pf_key;
        ret.token.clear();
        ret.token.addAll(current.token);
        return current.platform;
    }

    public static boolean WGLogout() {
        current = null;
        return true;
    }

    /**
     * Switching to the user that woke the game signs in as that user.
     */
    public static boolean WGSwitchUser(boolean switchToLaunchUser) {
        if (!switchToLaunchUser) {
            return current != null;
        }
        if (pendingWakeup == null) {
            return false;
        }
        LoginRet ret = signIn(EPlatform.getEnum(pendingWakeup.platform));
        ret.open_id = pendingWakeup.open_id;
        current = ret;
        pendingWakeup = null;
        notifyLogin(ret);
        return true;
    }

    public static void WGRealNameAuth(RealNameAuthInfo info) {
        if (realNameAuthObserver != null) {
            RealNameAuthRet ret = new RealNameAuthRet();
            ret.flag = info.identityNum.isEmpty() ? -1 : 0;
            ret.platform = current == null ? 0 : current.platform;
            realNameAuthObserver.OnRealNameAuthNotify(ret);
        }
    }

    public static String WGGetPf(String gameCustomInfo) {
        return current == null ? "" : current.pf + gameCustomInfo;
    }

    public static String WGGetPfKey() {
        return current == null ? "" : current.pf_key;
    }

    public static String WGGetChannelId() {
        return baseInfo == null ? "" : baseInfo.offerId;
    }

    public static String WGGetRegisterChannelId() {
        return WGGetChannelId();
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        String pkg = platform == EPlatform.ePlatform_QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static PersonInfo me() {
        PersonInfo person = new PersonInfo();
        person.openId = current.open_id;
        person.nickName = "Player " + current.open_id.substring(0, 6);
        person.pictureSmall = "avatar://" + current.open_id;
        return person;
    }

    static void answerRelation(boolean self) {
        RelationRet ret = new RelationRet();
        ret.flag = current == null ? FLAG_NOT_LOGGED_IN : 0;
        if (current != null) {
            ret.platform = current.platform;
            if (self) {
                ret.persons.add(me());
            }
        }
        if (observer != null) {
            observer.OnRelationNotify(ret);
        }
    }

    public static void WGQueryQQMyInfo() {
        answerRelation(true);
    }

    public static void WGQueryWXMyInfo() {
        answerRelation(true);
    }

    public static void WGQueryQQGameFriendsInfo() {
        answerRelation(false);
    }

    public static void WGQueryWXGameFriendsInfo() {
        answerRelation(false);
    }

    static void answerShare() {
        ShareRet ret = new ShareRet();
        ret.flag = current == null ? FLAG_NOT_LOGGED_IN : 0;
        ret.platform = current == null ? 0 : current.platform;
        if (observer != null) {
            observer.OnShareNotify(ret);
        }
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen, String tagName, String extInfo) {
        answerShare();
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        answerShare();
    }

    public static boolean WGSendToQQGameFriend(int act, String friendOpenId, String title, String summary, String targetUrl, String imgUrl, String previewText, String gameTag, String extInfo) {
        answerShare();
        return true;
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt) {
        answerShare();
    }

    public static boolean WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt, String friendOpenId) {
        answerShare();
        return true;
    }

    public static void WGSendToWeixinWithUrl(eWechatScene scene, String title, String desc, String url, String mediaTagName, byte[] thumbImgData, int thumbImgDataLen, String messageExt, String friendOpenId) {
        answerShare();
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData, int imgDataLen) {
        answerShare();
    }

    /** The SDK's browser is not here: pages open in the device's browser. */
    public static void WGOpenUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void WGOpenUrl(String url, eMSDK_SCREENDIR screenDir, boolean isFullScreen, String extraJson) {
        WGOpenUrl(url);
    }

    public static void WGOpenEmbeddedWebView(String url) {
        WGOpenUrl(url);
    }

    /** Mini apps open through their platform's app, which is not here: nothing opens. */
    public static void WGLaunchMiniApp(String appId, String path, int type) {
    }

    public static void WGLaunchQQMiniApp(String appId, String path, int type) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onRestart() {
    }

    public static void onDestory(Activity a) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
