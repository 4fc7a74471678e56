/*
 * Stand-in for the FMOD audio engine's Java side (org.fmod.FMOD). The sound engine is a host that
 * is not rebuilt here: init keeps the context, close drops it.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    public static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void close() {
        context = null;
    }
}
