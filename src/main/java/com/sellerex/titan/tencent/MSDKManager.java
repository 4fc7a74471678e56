/*
 * Connects the game's GameApp activity to the MSDK login, social-sharing and friend-query calls,
 * and to a COS object-storage upload service. A single static MSDKManager holds the login,
 * launch-parameter and upload state in public fields. initMSDK must run first: it reads app ids
 * and keys from string resources, registers the MSDK observers, sets up the COS transfer manager,
 * and only then sets initialized, which tryAutoLogin checks. Each login attempt raises
 * loginInProgress; letUserLogin or letUserLogout lowers it and posts the outcome to GameApp, and
 * onResume arms a 15-second timeout for attempts that never finish. Sharing and queries branch on
 * the platform of the stored login record, and uploads run one task at a time whose progress,
 * error code and busy flag the game polls through static getters.
 */
package com.sellerex.titan.tencent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.NativeDialogManager;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.notice.eMSDK_SCREENDIR;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;
import com.uqm.crashsight.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKManager
{
    /**
     * Status codes; uploadErrorCode uses the same values: -1 after a successful upload, -2 after a
     * failed one, and 0 while nothing has finished or after cleanCurrentUpload.
     */
    public static final int RESULT_FAIL = -2;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_OK = -1;

    /**
     * Every constructor overwrites this reference, so the manager built last wins. Most static
     * entry points dereference it without a null check, so a manager must exist before they are
     * called.
     */
    public static MSDKManager instance;

    /**
     * Filled from the offer_id string resource in initMSDK and returned by getOfferId; it is empty
     * until then.
     */
    public String offerId = "";
    /**
     * Raised by tryAutoLogin, loginQQ and loginWeChat, and lowered by letUserLogin and
     * letUserLogout. tryAutoLogin reads it to refuse a second attempt, and the onResume timer
     * reads it to decide whether to time the attempt out.
     */
    public boolean loginInProgress;
    public boolean initialized;
    public static GameApp mainActivity;
    public boolean useTestPayments = false;

    /**
     * Ensures at most one pending timeout runnable; the runnable lowers the flag when it fires, so
     * a later onResume can arm a new one.
     */
    public boolean timerCreated;

    /**
     * Launch data held by setPendingLaunchParameter until switchUser takes a snapshot, clears it,
     * and forwards the snapshot when switching to the launch user.
     */
    public int pendingLaunchPlatform;
    public String pendingLaunchParameter = "";
    public String pendingLaunchOpenId = "";

    /**
     * Starts a login that lets MSDK choose the platform (ePlatform_None). The guards and the flag
     * update run inside the posted runnable, so two calls queued back to back still produce only
     * one login.
     */
    public static void tryAutoLogin()
    {
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                if (instance.loginInProgress)
                {
                    return;
                }
                // Before initMSDK has finished, the request is dropped rather than queued, so the
                // caller must retry later.
                if (!instance.initialized)
                {
                    return;
                }
                // The flag is raised before WGLogin so the onResume timeout can cover the attempt,
                // and startWaiting shows the waiting state that letUserLogin or letUserLogout
                // later clears.
                instance.loginInProgress = true;
                instance.startWaiting();
                WGPlatform.WGLogin(EPlatform.ePlatform_None);
            }
        });
    }

    /**
     * Builds the MSDK base info from string resources and initializes the SDK. The order matters:
     * observers are registered before handleCallback so that a callback carried by the launch
     * intent reaches them.
     */
    public static void initMSDK()
    {
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                instance.offerId = mainActivity.getStringResourceByName("offer_id");
                instance.useTestPayments = false;

                MsdkBaseInfo baseInfo = new MsdkBaseInfo();
                // The chained assignment also keeps each app id on the manager, where getGameId
                // returns it for the current platform.
                instance.qqAppId = baseInfo.qqAppId = mainActivity.getStringResourceByName("qq_app_id");
                instance.wxAppId = baseInfo.wxAppId = mainActivity.getStringResourceByName("wx_app_id");
                baseInfo.msdkKey = mainActivity.getStringResourceByName("msdk_key");
                baseInfo.offerId = instance.offerId;
                // 初始化 MSDK
                WGPlatform.Initialized(mainActivity, baseInfo);
                // 1. 设置权限
                WGPlatform.WGSetPermission(16777215);
                // 2. 基础回调设置
                WGPlatform.WGSetObserver(new MsdkCallback(instance));
                // 3. 实名认证的回调设置
                WGPlatform.WGSetRealNameAuthObserver(new MsdkRealNameAuthCallback());

                // Handle call back at the game launch point in app
                WGPlatform.handleCallback(mainActivity.getIntent());

                // COS is set up before initialized is raised, so nothing gated on initialized runs
                // before transferManager exists.
                instance.setUpTencentCosxml();

                // Set last, so tryAutoLogin cannot start a login until every step above has
                // completed.
                instance.initialized = true;
            }
        }
        );
    }

    /**
     * Normalizes null to an empty string, so switchUser and setLaunchParameter never receive null
     * from these fields.
     */
    public void setPendingLaunchParameter(String param, int platform, String openId)
    {
        if (null == openId)
        {
            openId = "";
        }
        if (null == param)
        {
            param = "";
        }
        pendingLaunchParameter = param;
        pendingLaunchPlatform = platform;
        pendingLaunchOpenId = openId;
    }

    public static void wGOpenEmbeddedWebView(String url)
    {
        WGPlatform.WGOpenEmbeddedWebView(url);
    }

    public static void wGOpenUrl(String url)
    {
        WGPlatform.WGOpenUrl(url);
    }

    /**
     * The integer screen direction is converted with eMSDK_SCREENDIR.getEnum before it is passed
     * on.
     */
    public static void wGOpenUrl(String url, int screenDir, boolean isFullScreen, String extraJson)
    {
        WGPlatform.WGOpenUrl(url, eMSDK_SCREENDIR.getEnum(screenDir), isFullScreen, extraJson);
    }

    public static void WGLaunchMiniApp(String appId, String path, int type)
    {
        WGPlatform.WGLaunchMiniApp(appId, path, type);
    }

    public static void WGLaunchQQMiniApp(String appId, String path, int type)
    {
        WGPlatform.WGLaunchQQMiniApp(appId, path, type);
    }

    // MSDKManager constructor
    public MSDKManager(GameApp mainActivity)
    {
        // The activity is kept in a static field shared by all instances, and the new object
        // becomes the global instance.
        MSDKManager.mainActivity = mainActivity;
        instance = this;

        // Also constructs the COSManager instance for the same activity.
        COSManager.constructInstance(mainActivity);
    }

    public MSDKManager()
    {
        // Takes the activity from GameApp.getInstance() and runs onCreate right away, so the
        // activity may already be finished when the constructor returns.
        mainActivity = GameApp.getInstance();
        instance = this;

        onCreate();
    }


    /**
     * Creates the manager only when none exists and then runs onCreate; later calls do nothing,
     * even if the activity has changed.
     */
    public static void createInstanceKunlun()
    {
        if (instance == null)
        {
            instance = new MSDKManager(GameApp.getInstance());
            instance.onCreate();
        }
    }


    public static MSDKManager getInstance()
    {
        return instance;
    }

    /**
     * When MSDK reports that this activity is not the one it expects, the launch intent is
     * forwarded to MSDK and the activity is finished. The return value tells the caller whether
     * that happened, true meaning finished.
     */
    public boolean onCreate()
    {
        if (WGPlatform.IsDifferentActivity(mainActivity))
        {
            WGPlatform.handleCallback(mainActivity.getIntent());
            mainActivity.finish();
            return true;
        }

        return false;
    }

    public void onNewIntent(Intent intent)
    {
        // Handle call back when the call back activity already exists
        WGPlatform.handleCallback(intent);
    }

    public void onStop()
    {
        WGPlatform.onStop();
    }

    /**
     * Forwards the resume to MSDK. If a login is still pending, it also arms a one-shot 15000 ms
     * (15 s) check that logs the user out with the timeout reason if the attempt has not finished
     * by then.
     */
    public void onResume()
    {
        // Handle lifecycle events in the activity onResume function
        WGPlatform.onResume();

        if (loginInProgress && !timerCreated)
        {
            // new Handler() binds to the looper of the calling thread, so the check runs on the
            // same thread that called onResume.
            Handler pauseTimeoutHandler = new Handler();
            timerCreated = true;
            pauseTimeoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The flag is lowered before the check, so a later onResume can arm a fresh
                    // timer even when this one found no pending login.
                    timerCreated = false;
                    if (loginInProgress)
                    {
                        // the timer expired, we assume that the login request was lost
                        letUserLogout(GameApp.LOG_OUT_REASON_LOGIN_TIMEOUT);
                    }
                }
            }, 15000);
        }
    }

    public void onPause()
    {
        // Handle lifecycle events in the activity onPause function
        WGPlatform.onPause();
    }

    public void onRestart()
    {
        // Handle callback when the activity is restarted
        WGPlatform.onRestart();
    }

    /**
     * The COS service exists only after setUpTencentCosxml has run, which is why it is released
     * only when it is non-null.
     */
    public void onDestroy()
    {
        // Handle lifecycle events in the activity onDestroy function
        WGPlatform.onDestory(mainActivity);

        if (cosXmlService != null)
        {
            cosXmlService.release();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        WGPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Normalizes null arguments to empty strings and copies them into final locals, because the
     * anonymous runnable can capture only final or effectively final values.
     */
    public void setLaunchParameter(String parameter, int launchPlatform, String openId)
    {
        if (null == openId)
        {
            openId = "";
        }
        if (null == parameter)
        {
            parameter = "";
        }
        final String finalParameter = parameter;
        final String finalOpenId = openId;
        final int finalLaunchPlatform = launchPlatform;
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                GameApp.setTencentLaunchParameter(finalParameter, finalLaunchPlatform, finalOpenId);
            }
        });
    }

    /**
     * Posts a request to GameApp to show the different-account login prompt.
     */
    public void showDiffLogin()
    {
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                GameApp.setTencentDiffLogin();
            }
        });
    }

    /**
     * Reads the stored login record. It logs the user out with the unknown reason when flag is
     * non-zero, and otherwise stores the pay tokens and posts the login to GameApp.
     */
    public void letUserLogin()
    {
        LoginRet loginRet = new LoginRet();
        // get login result
        WGPlatform.WGGetLoginRecord(loginRet);

        int platform = loginRet.platform;

        // check if the login succesfull
        if (loginRet.flag != 0)
        {
            // if the login failed, log the user out
            letUserLogout(GameApp.LOG_OUT_REASON_UNKNOWN);
            return;
        }

        final String openId = loginRet.open_id;
        final String token = loginRet.getAccessToken();
        // pf and pfKey are refreshed on each successful login and returned by getPf and getPfKey.
        pf = WGPlatform.WGGetPf("");
        pfKey = WGPlatform.WGGetPfKey();
        // QQ takes token type 2 and Weixin takes token type 3; on any other platform payToken
        // keeps whatever value it had before.
        if (platform == EPlatform.ePlatform_QQ.val())
        {
            payToken = loginRet.getTokenByType(2);
        }
        else if (platform == EPlatform.ePlatform_Weixin.val())
        {
            payToken = loginRet.getTokenByType(3);
        }

        // The flag is lowered before the platform check, so a record from an unrecognized platform
        // still ends the attempt, and the onResume timer will not log it out, although GameApp is
        // not notified.
        loginInProgress = false;

        // check if the platform is recognized
        if (platform != EPlatform.ePlatform_QQ.val() && platform != EPlatform.ePlatform_Weixin.val())
            return;

        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                GameApp.setTencentWaiting(false);
                GameApp.setTencentLogin(openId, token, platform);
                CrashReport.setUserId(openId);

                // A stored deep link is used once: it is cleared before it is forwarded, so a
                // later login does not send it again.
                String deeplinkUrl = mainActivity.getDeepLinkURL();
                if (null != deeplinkUrl && !deeplinkUrl.isEmpty())
                {
                    mainActivity.setDeepLinkURL("");
                    setLaunchParameter(deeplinkUrl, platform, openId);
                }
            }
        });

        // Runs on the calling thread, not inside the queued runnable, so it can run before GameApp
        // has processed setTencentLogin.
        mainActivity.tencentLoginDone();
    }

    /**
     * Logs out of MSDK and lowers the login flag immediately, then posts the waiting-off state and
     * the logout reason to GameApp.
     */
    public void letUserLogout(final int logOutReason)
    {
        WGPlatform.WGLogout();
        loginInProgress = false;
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                GameApp.setTencentWaiting(false);
                GameApp.setTencentLoggedOut(logOutReason);
            }
        });
    }


    /**
     * Forwards to MSDKSensitive whether sensitive information may be collected.
     */
    public static void setCouldCollectSensitiveInfo(boolean value)
    {
        MSDKSensitive.setCouldCollectSensitiveInfo(value);
    }

    /**
     * Shows the waiting state in GameApp; stopWaiting below posts the opposite value.
     */
    public void startWaiting()
    {
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                GameApp.setTencentWaiting(true);
            }
        });
    }

    public void stopWaiting()
    {
        mainActivity.runOnView(new Runnable()
        {
            public void run()
            {
                GameApp.setTencentWaiting(false);
            }
        });
    }

    /**
     * Reads the login record on every call; it returns ePlatform_None when the record's flag is
     * non-zero, that is, when there is no valid login.
     */
    public EPlatform getPlatform()
    {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord( loginRet );
        if ( loginRet.flag == 0)
        {
            return EPlatform.getEnum(loginRet.platform);
        }
        return EPlatform.ePlatform_None;
    }

    /// 是否是自定义实名认证界面
    public boolean isCustomUI(){
        // True only when the real-name-auth setting from ConfigManager equals 2.
        return ConfigManager.isRealNameAuth(mainActivity) == 2;
    }

    /// 启动qq登录
    public static void loginQQ()
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.loginInProgress = true;
                // 触发拉起QQ登录界面
                WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
            }
        });
    }

    /// 微信登录
    public static void loginWeChat()
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.loginInProgress = true;
                // 触发拉起微信登录界面
                WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
            }
        });
    }

    /// QQ二维码登录
    public static void loginQQQrCode()
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 触发拉起QQ二维码登录界面
                WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_QQ);
            }
        });
    }

    /// 微信二维码登录
    public static void loginWeChatQrCode()
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 触发拉起微信二维码登录界面
                WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
            }
        });
    }

    /**
     * Both the logout and the Pandora close run inside one posted runnable, in that order.
     */
    public static void logOut(final int logoutReason)
    {
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.letUserLogout(logoutReason);
                Pandora.close();
            }
        });
    }


    /**
     * Posts the share result code to GameApp unchanged.
     */
    public void shareResult(final int result)
    {
        mainActivity.runOnView(new Runnable()
        {
            @Override
            public void run()
            {
                GameApp.setTencentShareResult(result);
            }
        });
    }


    /**
     * Converts each person into a JSON object and posts the array as one string, for example
     * [{"open_id":"…","name":"…","picture_url":"…"}]. An empty list gives "[]".
     */
    public void receivedPersonInfo(RelationRet ret)
    {
        JSONArray jsonPersonInfoArray = new JSONArray();

        for (PersonInfo personInfo : ret.persons)
        {
            JSONObject jsonPersonInfo = convertPersonInfoToJSON(personInfo);
            jsonPersonInfoArray.put(jsonPersonInfo);
        }

        final String outputString = jsonPersonInfoArray.toString();

        mainActivity.runOnView(new Runnable()
        {
            @Override
            public void run()
            {
                GameApp.setTencentUserInfo(outputString);
            }
        });
    }


    /**
     * Maps openId, nickName and pictureSmall to the keys open_id, name and picture_url. A
     * JSONException is reported to the debugger, and the object built so far is returned.
     */
    public final JSONObject convertPersonInfoToJSON(PersonInfo personInfo)
    {
        JSONObject jsonPersonInfo = new JSONObject();
        try
        {
            String openid = personInfo.openId;
            String name = personInfo.nickName;
            String pictureUrl = personInfo.pictureSmall;
            // With org.json, putting a null value removes the key, so a person with no nickname or
            // picture yields an object without that key.
            jsonPersonInfo.put("open_id", openid);
            jsonPersonInfo.put("name", name);
            jsonPersonInfo.put("picture_url", pictureUrl);
        }
        catch ( JSONException e )
        {
            GameApp.debuggerException(e);
        }

        return jsonPersonInfo;
    }

    /**
     * Takes the game's own codes: 2 checks QQ and 1 checks Weixin; any other value returns false
     * without asking MSDK.
     */
    public static boolean isPlatformInstalled(int platform)
    {
        boolean isInstall = false;

        if (platform == 2)
        {
            // 游戏判断QQ是否安装
            isInstall = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
        }
        else if (platform == 1)
        {
            // 游戏判断微信是否安装
            isInstall = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
        }

        return isInstall;
    }

    /**
     * Swaps the MSDK account. A failed switch logs the user out with the switch-user reason, and
     * switching to the launch user forwards the stored launch data.
     */
    public static void switchUser(final boolean switchToLaunchUser)
    {
        // keep the pending launch values before they are cleared
        final String pendingLaunchParameter = instance.pendingLaunchParameter;
        final int pendingLaunchPlatform = instance.pendingLaunchPlatform;
        final String pendingLaunchOpenId = instance.pendingLaunchOpenId;
        // Cleared on the calling thread before the runnable is posted, so launch data is forwarded
        // at most once even if switchUser is called again.
        MSDKManager.getInstance().setPendingLaunchParameter("", 0, "");

        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!WGPlatform.WGSwitchUser(switchToLaunchUser))
                {
                    instance.letUserLogout(GameApp.LOG_OUT_REASON_SWITCH_USER);
                }

                // This runs even when WGSwitchUser returned false, so GameApp can receive the
                // launch data right after the logout.
                if (switchToLaunchUser)
                {
                    MSDKManager.getInstance().setLaunchParameter(pendingLaunchParameter, pendingLaunchPlatform, pendingLaunchOpenId);
                }
            }
        });
    }

    // 查询自己信息
    public static void queryOwnInfo()
    {
        // Asks MSDK for the player's own profile on the current platform; with no valid login,
        // neither branch runs and nothing is requested.
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 获取当前平台
                int platform = instance.getPlatform().val();
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    // QQ查询玩家自己的信息
                    WGPlatform.WGQueryQQMyInfo();
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    // 微信查询玩家自己的信息
                    WGPlatform.WGQueryWXMyInfo();
                }
            }
        }
        );
    }

    // 查询好友的信息
    public static void queryFriendsInfo()
    {
        // The same platform dispatch as queryOwnInfo, but for the friends list.
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 获取当前平台
                int platform = instance.getPlatform().val();
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    // QQ查询玩家好友的信息
                    WGPlatform.WGQueryQQGameFriendsInfo();
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    // 微信查询玩家好友的信息
                    WGPlatform.WGQueryWXGameFriendsInfo();
                }
            }
        }
        );
    }


    // 默认分享
    public static void shareMessage(String title, String description, final String qqTargetUrl, final String qqImageUrl,
                                    final String tagName, final byte[] pWeChatQQIosImgData, final String msdkExtInfo)
    {
        // 在UI线程中调用
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 获取当前平台
                int platform = instance.getPlatform().val();
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    // QQ分享消息, msdkExtInfo 以 gamedata 放入url
                    String gameData = msdkExtInfo;
                    // msdkExtInfo must be non-null. String.replace already replaces every match,
                    // so the loop finishes after one pass. Only '&' is encoded, so "a=1&b=2"
                    // becomes "a=1%26b=2", which keeps the gamedata value inside one query
                    // parameter.
                    while (gameData.indexOf("&") != -1)
                        gameData = gameData.replace("&", "%26");
                    String urlGameData = gameData;
                    // 发送消息到QQ
                    WGPlatform.WGSendToQQ(eQQScene.QQScene_Session,
                            title,
                            description,
                            qqTargetUrl + "&gamedata=" + urlGameData,
                            qqImageUrl,
                            qqImageUrl.length(),
                            "", "");
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    // 微信分享消息
                    int nImgLen = 0;
                    // A null image gives length 0, so WGSendToWeixin receives the null array with
                    // 0 as its length.
                    if (pWeChatQQIosImgData != null)
                    {
                        nImgLen = pWeChatQQIosImgData.length;
                    }
                    String gameData = msdkExtInfo;
                    while (gameData.indexOf("&") != -1)
                        gameData = gameData.replace("&", "%26");
                    String urlGameData = gameData;
                    WGPlatform.WGSendToWeixin(title, description, tagName, pWeChatQQIosImgData, nImgLen, urlGameData);
                }
            }
        });
    }

    // 分享[QQ消息]或[微信分享到会话]
    public static void shareMessageWithUrl(final String title, final String desc, final String url,
                                           final String qqAndroidImgUrl, final String tagName, final byte[] pWeChatQQIosImgData, final String msdkExtInfo)
    {
        // 在UI线程中调用
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 获取当前平台
                int platform = instance.getPlatform().val();
                // qqAndroidImgUrl must be non-null on the QQ path, because its length() is passed
                // as the image length.
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    // QQ分享消息
                    WGPlatform.WGSendToQQ(eQQScene.QQScene_Session, title, desc, url, qqAndroidImgUrl, qqAndroidImgUrl.length(), tagName, msdkExtInfo);
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    int nImgLen = 0;
                    if (pWeChatQQIosImgData != null)
                    {
                        nImgLen = pWeChatQQIosImgData.length;
                    }
                    // 微信分享消息
                    WGPlatform.WGSendToWeixinWithUrl(eWechatScene.WechatScene_Session, title, desc, url, tagName, pWeChatQQIosImgData, nImgLen, msdkExtInfo, "");
                }
            }
        });
    }

    // 分享好友在线消息为[QQ消息]或[微信分享到会话]
    public static void shareMessageWithUrlToFriend(final String title, final String desc, final String url,
                                                   final String qqAndroidImgUrl, final String tagName, final byte[] pWeChatQQIosImgData, final String msdkExtInfo, final String openId)
    {
        // 在UI线程中调用
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 获取当前平台
                int platform = instance.getPlatform().val();
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    // QQ分享消息
                    WGPlatform.WGSendToQQ(eQQScene.QQScene_Session, title, desc, url, qqAndroidImgUrl, qqAndroidImgUrl.length(), tagName, msdkExtInfo);
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    int nImgLen = 0;
                    if (pWeChatQQIosImgData != null)
                    {
                        nImgLen = pWeChatQQIosImgData.length;
                    }
                    // 微信分享消息
                    WGPlatform.WGSendToWeixinWithUrl(eWechatScene.WechatScene_Session, title, desc, url, tagName, pWeChatQQIosImgData, nImgLen, msdkExtInfo, openId);
                }
            }
        }
        );
    }


    /**
     * Returns the byte as an unsigned value from 0 to 255 by combining its two 4-bit halves.
     */
    public static int convertByteToInt(byte data)
    {

        // The mask is applied after the shift, so the sign bits of a negative byte are dropped.
        // For -1 (0xFF), -1 >> 4 is -1, and masking gives 15; the low half is 15, and 15*16+15 =
        // 255.
        int highBit = (data >> 4) & 0x0F;

        int lowBit = 0x0F & data;

        return highBit * 16 + lowBit;

    }

    /**
     * Packs each group of three bytes (red, green, blue) into one opaque ARGB int. It returns null
     * for an empty array, and a trailing group of one or two bytes becomes a final opaque black
     * pixel, 0xFF000000.
     */
    public static int[] convertByteToColor(byte[] data)
    {

        int size = data.length;
        if (size == 0)
        {
            return null;
        }
        // The pixel count rounds up. For 7 bytes, 7/3 = 2 and the remainder 1 makes it 3 pixels:
        // two built from bytes 0–5, and a third that is black, ignoring byte 6.
        int pixelCount = size / 3;

        int partialPixel = 0;

        if (size % 3 != 0)
        {
            pixelCount++;
            partialPixel = 1;
        }

        int[] color = new int[pixelCount];

        int red, green, blue;
        int colorLen = color.length;

        if (partialPixel == 0)
        {

            // When every group is complete, each pixel i reads bytes 3i, 3i+1 and 3i+2, and alpha
            // 0xFF is placed in the top byte.
            for (int i = 0; i < colorLen; ++i)
            {
                red = convertByteToInt(data[i * 3]);

                green = convertByteToInt(data[i * 3 + 1]);

                blue = convertByteToInt(data[i * 3 + 2]);

                //ARGB格式
                color[i] = (red << 16) | (green << 8) | blue | (0xFF << 24);

            }
        }
        else
        {

            // The loop stops one pixel short, so it never reads past the last complete triple; the
            // final slot is then filled with opaque black.
            for (int i = 0; i < colorLen - 1; ++i)
            {
                red = convertByteToInt(data[i * 3]);

                green = convertByteToInt(data[i * 3 + 1]);

                blue = convertByteToInt(data[i * 3 + 2]);

                color[i] = (red << 16) | (green << 8) | blue | (0xFF << 24);
            }

            //最后一个像素
            color[colorLen - 1] = 0xFF << 24;
        }


        return color;
    }


    /**
     * 由像素数据生成Bitmap
     *
     * @param frameBytes 像素数据
     * @param width      像素宽度
     * @param height     像素高度
     * @return bitmap
     */
    public Bitmap decodeFrameToBitmap(byte[] frameBytes, final int width, final int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        ByteBuffer buf = ByteBuffer.wrap(frameBytes);
        bitmap.copyPixelsFromBuffer(buf);

        return bitmap;
    }

    // 检查获取sdcard读取权限
    public boolean requestSdcardPermission()
    {
        // Returns the permission state at the time of the call, not the outcome of the request.
        // The user's answer arrives later through the activity's permission-result callback, with
        // request code 100.
        boolean ret = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.d("sdcard permission：" + ret);
        if (!ret)
        {
            // 动态申请读写sd卡权限
            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        return ret;
    }

    //检查是否允许权限
    public boolean checkPermission(String permission)
    {
        // Logs the raw result and returns true only for PERMISSION_GRANTED.
        int res = ContextCompat.checkSelfPermission(mainActivity, permission);
        Logger.d("current Permission:" + res);
        if (res == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Recursively deletes everything under root but leaves root itself. A root that is missing or
     * unreadable makes listFiles return null, so nothing happens, and exceptions from delete are
     * swallowed.
     */
    public static void deleteAllFiles(File root)
    {
        File files[] = root.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.isDirectory())
                {
                    deleteAllFiles(f);
                    try
                    {
                        f.delete();
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    if (f.exists())
                    {
                        // For a plain file, listFiles returns null, so this recursive call does
                        // nothing before the file is deleted.
                        deleteAllFiles(f);
                        try
                        {
                            f.delete();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders raw pixel data into a bitmap and shares it as a photo, to a session or, when
     * shareToSession is false, to QZone on QQ or the Timeline on Weixin.
     */
    public static void shareMessageWithGLRGBAData(final String tagName, final int nWidth,
                                                  final int nHeight, final byte[] pGLRawData, final int nDataLen, final boolean shareToSession)
    {

        // 在UI线程中调用
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                //游戏侧保存生成的图片
                DateFormat formatter = new DateFormat();
                // The external cache directory is preferred; the internal files directory is used
                // only when external storage is not available.
                String sdcardPath = mainActivity.getFilesDir() + "/share_qq/";
                File extern = mainActivity.getExternalCacheDir();
                if (extern != null)
                {
                    sdcardPath = extern.getAbsolutePath() + "/share_qq/";
                }
                File dirPath = new File(sdcardPath);
                // Old share images are cleared before the directory is recreated, so each share
                // leaves at most the newest file behind.
                deleteAllFiles(dirPath);
                dirPath.mkdirs();
                // The name follows the pattern "yyyy-MM-ddhh-mm-ss": there is no separator between
                // day and hour, and hh is the 12-hour clock, so names can repeat twelve hours
                // apart within a day.
                String fullPath = sdcardPath + formatter.format("yyyy-MM-ddhh-mm-ss", new Date()) + ".png";
                File file = new File(fullPath);

                // The bitmap is decoded before the platform check, so it is created and recycled
                // even when neither platform is logged in.
                Bitmap bmp = instance.decodeFrameToBitmap(pGLRawData, nWidth, nHeight);
                // 获取当前平台
                int platform = instance.getPlatform().val();
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    try
                    {
                        // QQ takes a file path, so the PNG is written to disk first. Any failure
                        // is caught and printed, and then no share is sent.
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        eQQScene scene = eQQScene.QQScene_Session;
                        if (!shareToSession)
                        {
                            scene = eQQScene.QQScene_QZone;
                        }
                        // QQ局内分享接口
                        WGPlatform.WGSendToQQWithPhoto(scene, fullPath);
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    // Weixin takes the PNG bytes directly, so nothing is written to disk on this
                    // path.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                    byte[] pngArray = os.toByteArray();
                    eWechatScene scene = eWechatScene.WechatScene_Session;
                    if (!shareToSession)
                    {
                        scene = eWechatScene.WechatScene_Timeline;
                    }
                    WGPlatform.WGSendToWeixinWithPhoto(scene, tagName, pngArray, pngArray.length);
                }

                // The bitmap is recycled on every path, after both platform branches, so it must
                // not be used after this runnable.
                bmp.recycle();
            }
        });
    }

    /**
     * 推荐好友
     */
    public static void shareMessageToGameFriend
            (final int act, final String fopenid, final String title, final String summary, final String targetUrl,
             final String imgUrl, final byte[] qqImageData, final int qqImageLen, final String wechatImageText,
             final String gameTag,
             final String msdkExtInfo)
    {
        // 在UI线程中调用
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 获取当前平台
                int platform = instance.getPlatform().val();
                if (platform == EPlatform.ePlatform_QQ.val())
                {
                    // 推荐好友, msdkExtInfo 编码后以 gamedata 放入url
                    String gameData = msdkExtInfo;
                    // Encoding '&' first keeps the later replacements from being re-encoded,
                    // because they insert '%' but never '&'. For example, "a=1&b/c" becomes
                    // "a%3D1%26b%2Fc". '%' itself is left as it is, and the raw msdkExtInfo is
                    // also passed as the last argument.
                    while (gameData.indexOf("&") != -1)
                        gameData = gameData.replace("&", "%26");
                    while (gameData.indexOf("?") != -1)
                        gameData = gameData.replace("?", "%3F");
                    while (gameData.indexOf("=") != -1)
                        gameData = gameData.replace("=", "%3D");
                    while (gameData.indexOf("/") != -1)
                        gameData = gameData.replace("/", "%2F");

                    WGPlatform.WGSendToQQGameFriend(act, fopenid, title, summary,
                            targetUrl + "&gamedata=" + gameData, imgUrl, wechatImageText,
                            gameTag,
                            msdkExtInfo);
                }
                else if (platform == EPlatform.ePlatform_Weixin.val())
                {
                    int imageLength = 0;
                    if (qqImageData != null)
                    {
                        imageLength = qqImageData.length;
                    }
                    // This path sends Weixin the caller-supplied qqImageLen together with fopenid.
                    WGPlatform.WGSendToWeixin(title, summary, gameTag,
                            qqImageData, qqImageLen, msdkExtInfo, fopenid);
                }
            }
        });
    }

    public static String getChannelId()
    {
        return WGPlatform.WGGetChannelId();
    }

    public String getOfferId()
    {
        return offerId;
    }

    public boolean getUseTestPayments()
    {
        return useTestPayments;
    }

    /**
     * COS upload state. The service and manager are built in setUpTencentCosxml, and cosxmlTask is
     * non-null only while an upload is being tracked.
     */
    public CosXmlService cosXmlService;
    public TransferManager transferManager;
    public COSXMLUploadTask cosxmlTask;
    public String bucketName = "";
    public String serverURL = "";
    public String qcloudSecretId = "";
    public String qcloudSecretKey = "";
    /**
     * Local path of the file being uploaded; its last path segment also becomes the object key and
     * the end of the URL that getUploadedFileUrl returns.
     */
    public String filePath;
    /**
     * Busy flag polled by getIsUploading; it is lowered by a finished or failed upload, by
     * cleanCurrentUpload, and by upload when there is no path.
     */
    public boolean isUploadFile = false;
    /**
     * Whole-number percentage from 0 to 100, set by refreshUploadProgress.
     */
    public int uploadFileProgress = 0;
    public int uploadErrorCode = 0;


    /**
     * Reads the bucket, server URL and credentials from string resources, builds the COS service
     * for the ap-shanghai region, and wraps it in a TransferManager with the default transfer
     * config.
     */
    public final void setUpTencentCosxml()
    {
        // 调用COS-XML初始化接口
        qcloudSecretId = mainActivity.getStringResourceByName("qcloud_secret_id");
        qcloudSecretKey = mainActivity.getStringResourceByName("qcloud_secret_key");
        bucketName = mainActivity.getStringResourceByName("qcloud_bucket_name");
        serverURL = mainActivity.getStringResourceByName("qcloud_server_url");
        cosXmlService = CosServiceFactory.getCosXmlService(
                mainActivity.getApplicationContext(),
                "ap-shanghai",
                qcloudSecretId,
                qcloudSecretKey,
                true
        );

        TransferConfig transferConfig = new TransferConfig.Builder().build();
        transferManager = new TransferManager(cosXmlService, transferConfig);
    }

    /**
     * Starts an upload of filePath into bucketName unless a task is already tracked, in which case
     * the call does nothing, so only one upload runs at a time.
     */
    public final void upload()
    {
        // An empty or null path starts nothing; the busy flag is then left raised only if an
        // earlier task is still tracked.
        if (TextUtils.isEmpty(filePath))
        {
            // Nothing to upload: the flag that startUploadFile raised stays up only for a running task.
            isUploadFile = cosxmlTask != null;
            return;
        }

        if (cosxmlTask == null)
        {
            File file = new File(filePath);
            isUploadFile = true;
            // The object key is the file's base name, so "/data/x/shot.png" is stored as
            // "shot.png", and uploads of different files with the same name share one key.
            String cosPath = file.getName();
            // 上传的文件路径
            cosxmlTask = transferManager.upload(bucketName, cosPath, filePath, null);

            // 设置 tranferState状态回调
            cosxmlTask.setTransferStateListener(new TransferStateListener()
            {
                @Override
                public void onStateChanged(TransferState state)
                {
                }
            });

            // 设置进度回调
            cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener()
            {
                @Override
                public void onProgress(long complete, long target)
                {
                    refreshUploadProgress(complete, target);
                }
            });

            // 设置返回结果回调
            cosxmlTask.setCosXmlResultListener(new CosXmlResultListener()
            {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result)
                {
                    // Success forgets the task so a new upload can start, records -1 (RESULT_OK),
                    // and lowers the busy flag; the upload result itself is not read further.
                    final COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    cosxmlTask = null;
                    uploadErrorCode = -1;
                    isUploadFile = false;
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException)
                {
                    // 如果cosxmlTask 状态为 paused 因为暂停而导致任务失败，则不容许置空; a task already cleared changes nothing
                    if (cosxmlTask != null && cosxmlTask.getTaskState() != TransferState.PAUSED)
                    {
                        cosxmlTask = null;
                        uploadErrorCode = -2;
                        isUploadFile = false;
                    }

                    if (clientException != null)
                    {
                        clientException.printStackTrace();
                    }
                    if (serviceException != null)
                    {
                        serviceException.printStackTrace();
                    }
                }
            });
        }
    }

    //=============== 刷新进度条 =================
    public final void refreshUploadProgress(final long complete, final long target)
    {
        // Multiplying before dividing keeps the precision: 512 of 2048 bytes gives 51200/2048 =
        // 25.
        uploadFileProgress = (int) (complete * 100 / target);
    }

//=================扩展方法端提供的接口==================

    public static void startUploadFile(String filePath)
    {
        // The busy flag is raised before upload runs, so polling reports busy at once; upload
        // lowers it again if the path is empty and no task is tracked.
        instance.filePath = filePath;
        instance.isUploadFile = true;
        instance.upload();
    }

    /**
     * Appends the part of filePath after its last '/' to serverURL, matching the object key that
     * upload uses. With no '/' the whole path is appended, and after cleanCurrentUpload only
     * serverURL is returned.
     */
    public static String getUploadedFileUrl()
    {
        return instance.serverURL + instance.filePath.substring(instance.filePath.lastIndexOf("/") + 1);
    }

    /**
     * Resets every upload field to its idle value. A running task is not cancelled, only
     * forgotten, so its listeners can still write these fields when it ends.
     */
    public static void cleanCurrentUpload()
    {
        instance.filePath = "";
        instance.isUploadFile = false;
        instance.uploadFileProgress = 0;
        instance.uploadErrorCode = 0;
        instance.cosxmlTask = null;
    }

    public static int getCurrentUploadPercentage()
    {
        return instance.uploadFileProgress;
    }

    public void setCurrentUploadPercentage(int uploadProgress)
    {
        uploadFileProgress = uploadProgress;
    }

    public static int getUploadErrorCode()
    {
        return instance.uploadErrorCode;
    }

    public void setUploadErrorCode(int errorCode)
    {
        uploadErrorCode = errorCode;
    }

    public static boolean getIsUploading()
    {
        return instance.isUploadFile;
    }

    public void setIsUploading(boolean isUploading)
    {
        isUploadFile = isUploading;
    }

    /**
     * The app ids are set in initMSDK; pf, pfKey and payToken stay empty until letUserLogin
     * succeeds on QQ or Weixin.
     */
    public String qqAppId = "";
    public String wxAppId = "";
    public String pf = "";
    public String pfKey = "";

    public String payToken = "";


    /**
     * Returns the QQ or Weixin app id that matches the current login, or an empty string when
     * there is no valid login; each getPlatform call reads the login record again.
     */
    public static String getGameId()
    {
        if (instance.getPlatform() == EPlatform.ePlatform_QQ)
        {
            return instance.qqAppId;
        }
        else if (instance.getPlatform() == EPlatform.ePlatform_Weixin)
        {
            return instance.wxAppId;
        }

        return "";
    }

    public static String getPf()
    {
        return instance.pf;
    }

    public static String getPfKey()
    {
        return instance.pfKey;
    }

    public static String getPayToken()
    {
        return instance.payToken;
    }

    public static String getRegisterChannelId()
    {
        return WGPlatform.WGGetRegisterChannelId();
    }

    /**
     * 检测 是否是加固后的apk
     */
    public static boolean checkShelledApk()
    {
        boolean isShelledApk = false;
        try
        {
            ApplicationInfo applicationInfo = GameApp.getInstance().getApplicationInfo();
            String dataDir = applicationInfo.dataDir;
            String nativeLibraryDir = applicationInfo.nativeLibraryDir;
            String sourceDir = applicationInfo.sourceDir;
            String publicSourceDir = applicationInfo.publicSourceDir;
            int targetSdkVersion = applicationInfo.targetSdkVersion;
            // try-with-resources closes the APK zip even when the lookup throws; any exception
            // leaves the result false, which then triggers the dialog.
            try (ZipFile zipFile = new ZipFile(applicationInfo.sourceDir)) {
                ZipEntry entry = zipFile.getEntry("lib/" + "arm64-v8a" + "/libtprt.so");
                isShelledApk = entry != null ? true : false;
            }
        }
        catch (Exception e)
        {
        }

        if (!isShelledApk)
        {
            NativeDialogManager.ShowDialog("Warning!!!", "Apk is not shelled!", "OK", "", "");
        }

        return isShelledApk;
    }

}
