package com.valneria.apm.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract shared with callers. Transaction codes 1 and 2 and the descriptor string must
 * match the calling proxy exactly.
 */
public interface IMonitorService extends IInterface {
    int getRandomInt();

    void recordIndicator(int point, long javaPss, boolean isnativePss, float d, double param, String score);

    public static abstract class Stub extends Binder implements IMonitorService {
        public Stub() {
            // This lets queryLocalInterface return this object to in-process callers.
            attachInterface(this, "com.valneria.apm.service.IMonitorService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Code 1 is recordIndicator and code 2 is getRandomInt. Any other code falls back
                // to Binder's default handling.
                if (code != 1) {
                    if (code != 2) {
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        // Throws SecurityException when the caller wrote a different descriptor.
                        data.enforceInterface("com.valneria.apm.service.IMonitorService");
                        int result = getRandomInt();
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                } else {
                    data.enforceInterface("com.valneria.apm.service.IMonitorService");
                    // Fields must be read in the writer's order: int, long, boolean as int, float,
                    // double, string.
                    int point = data.readInt();
                    long javaPss = data.readLong();
                    // Any nonzero int reads as true.
                    boolean isNativePss = data.readInt() != 0;
                    float value = data.readFloat();
                    double param = data.readDouble();
                    String score = data.readString();
                    recordIndicator(point, javaPss, isNativePss, value, param, score);
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString("com.valneria.apm.service.IMonitorService");
                return true;
            }
        }
    }
}
