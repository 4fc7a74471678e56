/*
 * Receives MSDK platform callbacks and turns them into calls on the MSDKManager. Login and wake-up
 * results are mapped by flag to a login, a logout with a reason, or a different-account prompt.
 * Relation and share results are forwarded. The two crash-data callbacks supply extra text and
 * bytes for the crash report, and the remaining location, card, crash and feedback callbacks do
 * nothing.
 */
package com.sellerex.titan.tencent;

import com.sellerex.titan.GameApp;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.GetCountryFromIPRet;
import com.tencent.msdk.api.KVPair;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.RealNameAuthInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.eIDType;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class MsdkCallback implements WGPlatformObserver {
    public final MSDKManager msdkManager;

    public MsdkCallback(MSDKManager msdkManager) {
        this.msdkManager = msdkManager;
    }

    @Override
    public void OnRelationNotify(RelationRet relationRet) {
        // Only a flag of 0 is forwarded; other results are dropped without notice.
        if (relationRet.flag != 0) {
            return;
        }
        this.msdkManager.receivedPersonInfo(relationRet);
    }

    @Override
    public void OnLocationNotify(RelationRet relationRet) {
    }

    @Override
    public void OnShareNotify(ShareRet shareRet) {
        // Every flag, including 0 and 1001, is passed on to shareResult unchanged.
        switch (shareRet.flag) {
            case 0:
            case 1001:
                break;
        }
        this.msdkManager.shareResult(shareRet.flag);
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        String launchParameter = "";
        // The pending launch parameter is reset to empty first, so only a 3003 wake-up below
        // leaves a non-empty pending value.
        this.msdkManager.setPendingLaunchParameter("", wakeupRet.platform, wakeupRet.open_id);
        switch (wakeupRet.flag) {
            case 0:
            case 3002:
            case 3003:
            case 3004:
                String strGameInfo = "";
                if (EPlatform.ePlatform_QQ.val() == wakeupRet.platform) {
                    // For QQ, the game data is the value of the first extInfo pair keyed
                    // "gamedata"; it stays empty if there is no such pair.
                    Iterator iterator = wakeupRet.extInfo.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        KVPair pair = (KVPair) iterator.next();
                        if ("gamedata".equals(pair.key)) {
                            strGameInfo = pair.value;
                            break;
                        }
                    }
                } else if (EPlatform.ePlatform_Weixin.val() == wakeupRet.platform) {
                    // For WeChat it is the message extension, which may be null; that case is
                    // handled below.
                    strGameInfo = wakeupRet.messageExt;
                }
                String decodedGameInfo;
                if (strGameInfo == null) {
                    decodedGameInfo = "";
                } else {
                    // Only the encoded colon and comma are decoded, so "a%3Ab%2Cc" becomes "a:b,c"
                    // and any other percent escape is left as it is.
                    String partlyDecoded = strGameInfo.replace("%3A", ":");
                    decodedGameInfo = partlyDecoded.replace("%2C", ",");
                }
                // Flag 3003 stores the data as pending and keeps the launch parameter empty; flags
                // 0, 3002 and 3004 make it the launch parameter.
                if (3003 == wakeupRet.flag) {
                    this.msdkManager.setPendingLaunchParameter(decodedGameInfo, wakeupRet.platform, wakeupRet.open_id);
                } else {
                    launchParameter = decodedGameInfo;
                }
                break;
            default:
                break;
        }
        // This runs for every flag, so any flag outside the handled four sets an empty launch
        // parameter.
        this.msdkManager.setLaunchParameter(launchParameter, wakeupRet.platform, wakeupRet.open_id);
        int nFlag = wakeupRet.flag;
        // Flags 0 and 3004 log in, 3002 does nothing, 3003 shows the different-login prompt, 3001
        // logs out as expired, and any other flag logs out for an unknown reason.
        if (nFlag == 0) {
            this.msdkManager.letUserLogin();
        } else if (3004 == nFlag) {
            this.msdkManager.letUserLogin();
        } else if (3002 != nFlag) {
            if (nFlag == 3003) {
                this.msdkManager.showDiffLogin();
            } else if (nFlag == 3001) {
                this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_AUTH_EXPIRED);
            } else {
                this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_UNKNOWN);
            }
        }
    }

    @Override
    public void OnAddWXCardNotify(CardRet ret) {
    }

    @Override
    public void OnLoginNotify(LoginRet loginRet) {
        int flag = loginRet.flag;
        // -3 is handled before the switch and logs out as not in the white list.
        if (flag == -3) {
            this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_NOT_IN_WHITE_LIST);
            return;
        }
        // Flags -2, -1, 1002 and 1003 log out for an unknown reason, and 0 logs in. The token loop
        // has no effect.
        switch (flag) {
            case -2:
            case -1:
            case 1002:
            case 1003:
                this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_UNKNOWN);
                return;
            case 0:
                for (TokenRet tokenRet : loginRet.token) {
                    int type = tokenRet.type;
                }
                this.msdkManager.letUserLogin();
                return;
            default:
                // Flag 3005 starts real-name authentication with fixed details only when the
                // manager uses a custom UI; either way it neither logs in nor logs out.
                if (flag == 3005) {
                    if (this.msdkManager.isCustomUI()) {
                        RealNameAuthInfo realNameAuthInfo = new RealNameAuthInfo();
                        realNameAuthInfo.name = "\u00c3\u0192\u00c2\u00a5\u00c3\u201a\u00c2\u00bc\u00c3\u201a\u00c2\u00a0\u00c3\u0192\u00c2\u00a9\u00c3\u2026\u00e2\u20ac\u0153\u00c3\u2026\u00c2\u00be";
                        realNameAuthInfo.identityType = eIDType.IDCards;
                        realNameAuthInfo.identityNum = "110101190001010000";
                        realNameAuthInfo.provinceID = 11;
                        WGPlatform.WGRealNameAuth(realNameAuthInfo);
                        return;
                    }
                    return;
                }
                // 1001, 2002 and 2003 map to the cancelled QQ, cancelled and denied WeChat
                // reasons. Any other flag is an unknown reason.
                switch (flag) {
                    case 1001:
                        this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_CANCEL_QQ_AUTH);
                        return;
                    default:
                        switch (flag) {
                            case 2002:
                                this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_CANCEL_WECHAT_AUTH);
                                return;
                            case 2003:
                                this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_DENY_WECHAT_AUTH);
                                return;
                            default:
                                this.msdkManager.letUserLogout(GameApp.LOG_OUT_REASON_UNKNOWN);
                                return;
                        }
                }
        }
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Date date = new Date();
        // "HH" is the 24-hour clock, so morning and evening times read apart.
        return "new Upload extra crashing message for bugly on" + ' ' + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        String test = "OnCrashExtDataNotify test crash java";
        // The text is pure ASCII, so the default charset gives one byte per character.
        return test.getBytes();
    }

    @Override
    public void OnCrashNotify(int crashType, String crashInfo, String crashTime, String crashIp) {
    }

    @Override
    public void OnFeedbackNotify(int nRet, String uint256_feedbackid) {
    }

    @Override
    public void OnLocationGotCountryFromIPNotify(GetCountryFromIPRet getCountryFromIPRet) {
    }

    @Override
    public void OnLocationGotNotify(LocationRet locationRet) {
    }
}
