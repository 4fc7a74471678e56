/*
 * Wraps a manager class found by name at runtime and calls its generic execute(String, Object[])
 * entry point through reflection. ReflectiveInvoker resolves the manager and the method once; if
 * that fails, every execute returns null. The feature getters go through invokeTurbo, which turns
 * results into a default object. registerCallback hands the manager a Binder whose onTransact
 * passes incoming events to the stored callback. The client is a single, eagerly created instance
 * held by InstanceHolder.
 */
package com.belmeno.mgpa.vendor.gamewatch;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Method;

public class GameWatchClient {
    private GameWatchCallback callback;

    private GameWatchClient() {
    }

    public static GameWatchClient getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the first element of the result array. It gives 0 when the call yields null or an
     * empty array, which includes the case where the manager could not be resolved. The initial 1
     * is kept only if an exception escapes before assignment.
     */
    private static Object invokeTurbo(int cmd, int value, int state, String pkgs) {
        Object turboResult = 1;
        try {
            Object[] result = ReflectiveInvoker.getInstance().execute("turbo", cmd, value, state, pkgs);
            if (result != null && result.length > 0) {
                turboResult = result[0];
            } else {
                turboResult = 0;
            }
        } catch (Exception e) {
        }

        return turboResult;
    }

    public String getFeatureValue(int feature) {
        // Passes command 7 with the feature in the state slot; String.valueOf turns a null first
        // element into "null".
        Object value = invokeTurbo(7, 0, feature, null);
        return String.valueOf(value);
    }

    public String getFeatureValue(int feature, String pkg) {
        Object value = invokeTurbo(7, 0, feature, pkg);
        return String.valueOf(value);
    }

    public void registerCallback(GameWatchCallback callback, int flag) {
        // The callback is stored before the Binder is handed over, so events that arrive at once
        // find it; each call sends a new Callback object.
        this.callback = callback;
        ReflectiveInvoker.getInstance().execute("callback_register", flag, new Callback());
    }

    public boolean checkPermission(String action) {
        try {
            Object[] result = ReflectiveInvoker.getInstance().execute("checkPermission", action);
            if (result != null && result.length > 0) {
                // The cast expects a Boolean; a null or other type throws, is caught below, and
                // gives false.
                return (Boolean) result[0];
            }
        } catch (Exception e) {
        }

        return false;
    }

    public int getIntFeature(String feature) {
        // Unlike the getters above, this unboxes directly, so a null or non-Integer first element
        // throws NullPointerException or ClassCastException to the caller.
        return (Integer) invokeTurbo(6, 0, 0, feature);
    }

    public static class ReflectiveInvoker {
        private static ReflectiveInvoker instance;
        private Object target = null;
        private Method executeMethod = null;

        /**
         * Any failure leaves target or executeMethod null, which execute treats as unavailable for
         * good, because the singleton is never rebuilt.
         */
        private ReflectiveInvoker() {
            try {
                Class managerClass = Class.forName("com.vivo.gamewatch.common.GameWatchManager");
                Method getInstanceMethod = managerClass.getMethod("getInstance");
                this.target = getInstanceMethod.invoke(managerClass);
                this.executeMethod = managerClass.getMethod("execute", String.class, Object[].class);
            } catch (Throwable e) {
            }

        }

        public static ReflectiveInvoker getInstance() {
            if (instance == null) {
                synchronized (ReflectiveInvoker.class) {
                    if (instance == null) {
                        instance = new ReflectiveInvoker();
                    }
                }
            }

            return instance;
        }

        public Object[] execute(String action, Object... args) {
            if (this.target != null && this.executeMethod != null) {
                try {
                    // args is passed as one Object[] argument to match the execute(String,
                    // Object[]) signature; a non-array return causes a ClassCastException, which
                    // is caught and turned into null.
                    return (Object[]) this.executeMethod.invoke(this.target, action, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public static class InstanceHolder {
        private static GameWatchClient instance = new GameWatchClient();

        public static GameWatchClient getInstance() {
            return instance;
        }
    }

    public class Callback extends Binder {
        private Callback() {
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only transaction code 1 is handled; other codes go to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads an int command and then a Bundle, in that order, and writes a no-exception
                // reply, so the caller sees success even when no callback is set.
                int cmd = data.readInt();
                Bundle bundle = new Bundle();
                bundle.readFromParcel(data);
                if (GameWatchClient.getInstance().callback != null) {
                    GameWatchClient.getInstance().callback.onEvent(cmd, bundle);
                }

                reply.writeNoException();
                return true;
            }
        }
    }
}
