/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session,
    WechatScene_Timeline
}
