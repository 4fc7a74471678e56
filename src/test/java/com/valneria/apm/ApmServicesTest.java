/*
 * Checks the APM daemon and resident services with the native set-up method replaced by a
 * recorder. The services run that set-up off the test thread, so tests poll the recorded list
 * before asserting. The daemon's binder is driven with raw Parcels that carry the interface token,
 * and the reply layout of each transaction code is checked.
 */
package com.valneria.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.valneria.apm.daemon.DaemonService;
import com.valneria.apm.daemon.IMonitorService;
import com.valneria.apm.daemon.ResidentService;
import com.valneria.apm.jni.TApmNativeHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valneria", shadows = ApmServicesTest.Native.class)
public class ApmServicesTest {
    /** The native daemon's set-up calls. */
    @Implements(TApmNativeHelper.class)
    public static class Native {
        /**
         * Copy-on-write because the services add to the list from another thread while the test
         * reads it. Only the file name after the last slash of the first argument is kept.
         */
        public static final List<String> inits = new CopyOnWriteArrayList<>();

        @Implementation protected static void nativeDaemonInit(String selfIndicator, String peerIndicator, String selfObserver, String peerObserver) {
            inits.add(selfIndicator.substring(selfIndicator.lastIndexOf('/') + 1));
        }
    }

    /**
     * Polls every 10 ms for at most 200 rounds, about two seconds, and returns even if fewer calls
     * arrived, leaving the assertion to fail.
     */
    static void awaitInits(int count) throws InterruptedException {
        for (int i = 0; i < 200 && Native.inits.size() < count; i++) Thread.sleep(10);
    }

    @Test
    public void theDaemonAnswersThroughItsBinderCodes() throws Exception {
        IBinder binder = Robolectric.buildService(DaemonService.class).create().get().onBind(new Intent());
        awaitInits(1);
        assertEquals(List.of("indicator_d"), Native.inits);
        String descriptor = "com.valneria.apm.service.IMonitorService";

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION needs no token and replies with the descriptor string.
        assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(descriptor, reply.readString());

        data = Parcel.obtain();
        reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        // After the exception header, code 2's reply holds exactly 4 bytes, which is one int.
        assertTrue(binder.transact(2, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(4, reply.dataAvail());

        data = Parcel.obtain();
        reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        // Code 1 reads an int, long, int, float, double and string in this order, and its reply
        // holds only the header.
        data.writeInt(3);
        data.writeLong(1234L);
        data.writeInt(1);
        data.writeFloat(1.5f);
        data.writeDouble(2.5);
        data.writeString("pss");
        assertTrue(binder.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertTrue(binder.queryLocalInterface(descriptor) instanceof IMonitorService);
        assertEquals(0, reply.dataAvail());
    }

    @Test
    public void theResidentServiceRunsItsNativeSetUpOnce() throws Exception {
        Native.inits.clear();
        // started is static, so it is reset to let this service run its set-up again.
        ResidentService.started = false;
        ResidentService service = Robolectric.buildService(ResidentService.class).create().get();
        // Two binds must still lead to a single set-up call. The extra 50 ms sleep gives a second
        // call time to show up.
        service.onBind(new Intent());
        service.onBind(new Intent());
        awaitInits(1);
        Thread.sleep(50);
        assertEquals(List.of("indicator_p"), Native.inits);
    }
}
