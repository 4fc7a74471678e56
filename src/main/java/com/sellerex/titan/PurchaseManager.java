/*
 * Base class for store billing. Subclasses supply the Implementation methods and add their results
 * to four lists. updateBeforeFrame empties the lists in a fixed order: details, then successes,
 * cancellations and failures. It hands each entry to the matching native callback. The static
 * buyProduct sends the engine's purchase request to the current app's manager.
 */
package com.sellerex.titan;

import java.util.List;
import java.util.Vector;

/**
 * Base of the store's purchase manager. The engine calls the static entry points and the
 * implementation methods; results gathered between frames are handed to the engine in
 * updateBeforeFrame.
 */
public abstract class PurchaseManager {
    public final GameApp gameApp;
    public int activeTransactionCount;

    /**
     * Vector synchronizes each add and remove, so entries added from another thread are not lost
     * while updateBeforeFrame drains. The lists hold raw objects, and the casts in
     * updateBeforeFrame fix each list's element type.
     */
    public final List productUpdates = new Vector();
    public final List purchases = new Vector();
    public final List canceledList = new Vector();
    public final List billingProductFailedList = new Vector();

    /**
     * Each constant carries the store's type string in name.
     */
    public enum ProductType {
        IN_APP("inapp");

        public final String name;

        ProductType(String name) {
            this.name = name;
        }
    }

    /**
     * Details of one product; only productId, title, description, priceText and currencyText reach
     * native code.
     */
    public static class ProductInfo {
        public final String title;
        public final String description;
        public final String productId;
        public final String productType;
        public final String descriptionLocalized;
        public final String priceText;
        public final String currencyText;

        public ProductInfo(String title, String description, String productId, String productType, String descriptionLocalized, String priceText, String currencyText) {
            this.title = title;
            this.description = description;
            this.productId = productId;
            this.productType = productType;
            this.descriptionLocalized = descriptionLocalized;
            this.priceText = priceText;
            this.currencyText = currencyText;
        }
    }

    /**
     * A completed purchase; only productID is passed on.
     */
    public static class PurchaseInfo {
        public String productID;
    }

    /**
     * A failed purchase; its errorCode goes unchanged to nPurchaseFailed.
     */
    public static class BillingProductFailed {
        public String productID;
        public int errorCode;
    }

    public PurchaseManager(GameApp gameApp) {
        this.gameApp = gameApp;
    }

    public abstract boolean arePaymentsAvailableImplementation();

    public abstract ProductInfo getProductDetailsImplementation(String sku);

    public abstract void updateDetailsImplementation();

    public abstract void addProductImplementation(String productId, String skuName, int tencentPrice, int price, String locPrice, int currencyCode, String currencyId);

    public abstract void finishTransactionImplementation(String sku);

    public abstract void buyProductImplementationMidas(String sku, String token);

    public abstract void buyProductImplementation(String sku);

    /**
     * Buys through the running activity's purchase manager; without one the request is dropped.
     */
    public static void buyProduct(String sku) {
        // When there is no app or no manager, no native callback is sent, so the engine gets no
        // failure for the request either.
        GameApp gameApp = GameApp.getInstance();
        PurchaseManager purchaseManager = gameApp == null ? null : gameApp.getPurchaseManager();
        if (purchaseManager != null) {
            purchaseManager.buyProductImplementation(sku);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void updateBeforeFrame() {
        // Removing index 0 keeps each list in arrival order. The emptiness check repeats each
        // time, so items added during the drain are delivered in this same pass.
        while (!productUpdates.isEmpty()) {
            ProductInfo info = (ProductInfo) productUpdates.remove(0);
            nProductDetailsUpdated(info.productId, info.title, info.description, info.priceText, info.currencyText);
        }
        // The order across lists is fixed, not arrival order: all details go out before any
        // success, and successes before cancellations and failures.
        while (!purchases.isEmpty()) {
            nPurchaseSucceeded(((PurchaseInfo) purchases.remove(0)).productID);
        }
        while (!canceledList.isEmpty()) {
            // Cancellation entries are bare product id strings, unlike the other lists' objects.
            nPurchaseCanceled((String) canceledList.remove(0));
        }
        while (!billingProductFailedList.isEmpty()) {
            BillingProductFailed failed = (BillingProductFailed) billingProductFailedList.remove(0);
            nPurchaseFailed(failed.productID, failed.errorCode);
        }
    }

    public static native void nProductDetailsUpdated(String productId, String title, String description, String priceText, String currencyText);

    public static native void nPurchaseSucceeded(String productId);

    public static native void nPurchaseCanceled(String productId);

    public static native void nPurchaseFailed(String productId, int errorCode);
}
