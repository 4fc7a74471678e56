/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

import java.util.Vector;

public class WakeupRet extends CallbackRet {
    public String open_id = "";
    public String messageExt = "";
    public Vector<KVPair> extInfo = new Vector<>();
}
