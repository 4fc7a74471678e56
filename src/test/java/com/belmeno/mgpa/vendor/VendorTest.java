/*
 * Robolectric tests for the vendor bridge. One drives GameWatchClient through GameWatchManager
 * with the service up and then down. The other checks that LogUtil drops messages until a LogTool
 * proxy is set, then formats them and adds a prefix.
 */
package com.belmeno.mgpa.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.belmeno.mgpa.vendor.gamewatch.GameWatchClient;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.vivo.gamewatch.common.GameWatchManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VendorTest {
    @Test
    public void gameWatchReadsFeaturesAndDeliversEventsOrAnswersDefaultsWithoutTheService() throws Exception {
        GameWatchClient client = GameWatchClient.getInstance();
        assertEquals("feature-3", client.getFeatureValue(3));
        assertEquals(42, client.getIntFeature("fps"));
        assertTrue(client.checkPermission("game.boost"));

        List<String> events = new ArrayList<>();
        // The callback is registered with id 1; the lambda records the command and scene so both
        // the order and the content of deliveries can be compared.
        client.registerCallback((cmd, data) -> events.add(cmd + " " + data.getString("scene")), 1);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The parcel holds the command int first, then the bundle: command 5 with scene "battle"
        // should give "5 battle".
        data.writeInt(5);
        Bundle bundle = new Bundle();
        bundle.putString("scene", "battle");
        bundle.writeToParcel(data, 0);
        // Rewinds the parcel so that transact reads it from the start.
        data.setDataPosition(0);
        // Transaction code 1 should reach the registered callback and return true.
        assertTrue(GameWatchManager.registered.transact(1, data, reply, 0));
        assertEquals(List.of("5 battle"), events);

        // With the service down, the client answers defaults: "0" for features and false for
        // permissions.
        GameWatchManager.serviceUp = false;
        assertEquals("0", client.getFeatureValue(3));
        assertFalse(client.checkPermission("game.boost"));
    }

    @Test
    public void logUtilForwardsToItsToolOnceSet() {
        List<String> lines = new ArrayList<>();
        // Sent before any proxy is set, so it must not appear in lines.
        LogUtil.print("dropped %d", 1);
        LogUtil.setProxy(new IVendorBridge.LogTool() {
            public void print(String message) { lines.add("print " + message); }
            public void debug(String message) { lines.add("debug " + message); }
            public void error(String message) { lines.add("error " + message); }
        });
        LogUtil.print("fps %d", 60);
        LogUtil.debug("temp %s", "hot");
        // Only the message with its prefix is expected; the throwable's text is not added.
        LogUtil.error("lost", new RuntimeException("x"));
        // Each entry shows which tool method was chosen and the "VendorBridge: " prefix, with the
        // format arguments already applied.
        assertEquals(List.of("print VendorBridge: fps 60", "debug VendorBridge: temp hot", "error VendorBridge: lost"), lines);
    }
}
