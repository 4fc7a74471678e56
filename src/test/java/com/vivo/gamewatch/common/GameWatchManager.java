/*
 * Stands in for the device's game service in tests: execute dispatches on the action name, and
 * unknown actions return null. Setting serviceUp to false makes every call return null. The
 * singleton and the static fields are shared by every caller.
 */
package com.vivo.gamewatch.common;

import android.os.IBinder;

/** The vendor's game service as a device would have it, for the tests: "turbo" answers feature values. */
public class GameWatchManager {
    private static final GameWatchManager instance = new GameWatchManager();
    public static boolean serviceUp = true;
    public static IBinder registered;

    public static GameWatchManager getInstance() {
        return instance;
    }

    public Object[] execute(String action, Object... args) {
        if (!serviceUp) {
            return null;
        }
        switch (action) {
            case "turbo":
                // execute("turbo", 7, x, "fps") gives {"feature-fps"}; any other first argument
                // gives {42} without reading args[2].
                return new Object[] {(int) args[0] == 7 ? "feature-" + args[2] : 42};
            case "callback_register":
                registered = (IBinder) args[1];
                return new Object[0];
            case "checkPermission":
                return new Object[] {"game.boost".equals(args[0])};
            default:
                return null;
        }
    }
}
