/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId = "";
    public String wxAppId = "";
    public String msdkKey = "";
    public String offerId = "";
}
