/*
 * PurchaseManager subclass that reports payments and billing as unavailable, returns null product
 * details and does nothing in its other overrides; the key argument is not stored.
 */
package com.sellerex.titan;

public class PurchaseManagerGoogle extends PurchaseManager {
    public PurchaseManagerGoogle(GameApp app, String key) {
        super(app);
    }

    @Override
    public void c(String string) {

    }

    @Override
    public boolean arePaymentsAvailableImplementation() {
        return false;
    }

    @Override
    public PurchaseManager.ProductInfo getProductDetailsImplementation(String sku) {
        return null;
    }

    @Override
    public void k() {

    }

    @Override
    public void e(String string) {

    }

    public void init() {

    }

    public boolean isBillingAvailable() {
        return false;
    }

    public boolean isConnectionBindSuccessful() {
        return false;
    }
}
