/*
 * Replaces the native methods through which the keyboard, web view, thermal monitor, location
 * service and purchase manager reach the engine, so each call becomes one short line of text in a
 * shared list that tests compare against expected strings. A test's @Config lists which shadow
 * classes apply; classes not listed keep their real methods. The list is static and never emptied
 * here, so tests clear it themselves once startup is done.
 */
package com.sellerex.titan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the calls that reach the engine through the core classes' native methods. */
public class EngineShadows {
    /**
     * A copy-on-write list lets calls arriving on background threads be appended while the test
     * thread streams over it, without locking and without ConcurrentModificationException.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implements(VirtualKeyboardHandler.class)
    public static class Keyboard {
        @Implementation protected static void inputTextChanged(String text) { calls.add("text " + text); }
        @Implementation protected static void inputSelectionChanged(int start, int end) { calls.add("selection " + start + "," + end); }
        @Implementation protected static void inputOkPressed() { calls.add("ok"); }
        @Implementation protected static void inputKeyboardDismissed() { calls.add("dismissed"); }
        @Implementation protected static void inputEscPressed() { calls.add("esc"); }
    }

    @Implements(TitanWebView.class)
    public static class Web {
        /**
         * The fixed answer holds an apostrophe and double quotes so tests can check how a result
         * is escaped into JavaScript.
         */
        @Implementation protected String postMessage(String name, String body) { calls.add("post " + name + " " + body); return "Ann's \"answer\""; }
        @Implementation protected void onPageStarted(String url) { calls.add("started " + url); }
        @Implementation protected void onPageFinished(String url) { calls.add("finished " + url); }
        @Implementation protected void onReceivedError(String url) { calls.add("error " + url); }
        @Implementation protected void onCookiesDeleted() { calls.add("cookies deleted"); }
        @Implementation protected void hideNative() { calls.add("hidden"); }
    }

    @Implements(ThermalMonitor.class)
    public static class Thermal {
        @Implementation protected void updatePrediction(float prediction) { calls.add("prediction " + prediction); }
    }

    @Implements(LocationService.class)
    public static class Location {
        @Implementation protected static void locationChanged(long nativePtr, double latitude, double longitude) { calls.add("location " + nativePtr + " " + latitude + " " + longitude); }
    }

    @Implements(PurchaseManager.class)
    public static class Purchases {
        /**
         * Only the id and price text are kept, e.g. "product gems_80 6元"; title, description and
         * currency are dropped.
         */
        @Implementation protected static void nProductDetailsUpdated(String id, String title, String description, String price, String currency) { calls.add("product " + id + " " + price); }
        @Implementation protected static void nPurchaseSucceeded(String id) { calls.add("bought " + id); }
        @Implementation protected static void nPurchaseCanceled(String id) { calls.add("canceled " + id); }
        /**
         * The error code follows the id as a plain integer, e.g. "failed gems_80 -1".
         */
        @Implementation protected static void nPurchaseFailed(String id, int errorCode) { calls.add("failed " + id + " " + errorCode); }
    }
}
