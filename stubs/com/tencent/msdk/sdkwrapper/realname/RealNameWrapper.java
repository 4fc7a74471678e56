/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.sdkwrapper.realname;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealNameWrapper {
    /** The operations reported; the report server is not here. */
    public static final List<Integer> reported = new CopyOnWriteArrayList<>();

    public static void reportData(int operate) {
        reported.add(operate);
    }
}
