/*
 * Stand-in for the Midas billing SDK, which is not rebuilt here: only the members that the game
 * code calls.
 */
package com.tencent.midas.api;

public class APMidasResponse {
    /** 0 paid, 2 cancelled, anything else failed. */
    public int resultCode;
    public String resultMsg = "";
}
