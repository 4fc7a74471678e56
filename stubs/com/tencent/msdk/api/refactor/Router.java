/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api.refactor;

public class Router {
    private static final Router instance = new Router();

    public static Router getInstance() {
        return instance;
    }

    /** The SDK's native core is not here, so results are not passed to it. */
    public boolean runCppCode() {
        return false;
    }
}
