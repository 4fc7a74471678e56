/*
 * Stand-in for the Midas billing SDK, which is not rebuilt here: only the members that the game
 * code calls.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String zoneId = "";
    public String reserv = "";
}
