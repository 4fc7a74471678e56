/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet extends CallbackRet {
    /** Token types: QQ access and pay tokens, WeChat access and refresh tokens. */
    public static final int QQ_ACCESS = 1;
    public static final int QQ_PAY = 2;
    public static final int WX_ACCESS = 3;
    public static final int WX_REFRESH = 5;

    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public Vector<TokenRet> token = new Vector<>();

    public String getTokenByType(int type) {
        for (TokenRet tokenRet : token) {
            if (tokenRet.type == type) {
                return tokenRet.value;
            }
        }
        return "";
    }

    public String getAccessToken() {
        return getTokenByType(platform == 2 ? QQ_ACCESS : WX_ACCESS);
    }
}
