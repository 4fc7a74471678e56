/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

public class RealNameAuthInfo {
    public String name = "";
    public eIDType identityType = eIDType.IDCards;
    public String identityNum = "";
    public int provinceID;
}
