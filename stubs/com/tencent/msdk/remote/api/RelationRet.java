/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.remote.api;

import com.tencent.msdk.api.CallbackRet;

import java.util.Vector;

public class RelationRet extends CallbackRet {
    public Vector<PersonInfo> persons = new Vector<>();
}
