/*
 * Runs in-app purchases through the Midas payment API, with the MSDK login record supplying
 * identity and tokens. beginPurchase raises pendingRequests and moves to the UI thread, where
 * launchPurchase checks the login record, builds a goods request from a registered product and
 * starts the purchase flow. Each branch, or each listener callback of a started flow, lowers the
 * count again through releasePendingRequest. Purchases reported by the flow or by queryInventory
 * are wrapped by verifyReceipt and queued in receiptsToVerify. Order ids are kept in the app's
 * key-value store under "pending_purchase_" plus the receipt. consumeOrder hands a verified
 * receipt to Midas, and ConsumeFinishedListener then removes it from verifiedPurchases.
 */
package com.sellerex.titan.tencent;

import android.os.Handler;
import android.util.Base64;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.PurchaseManager;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APOnIabPurchaseFinished;
import com.tencent.midas.api.request.APIabResult;
import com.tencent.midas.api.request.APInventory;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.midas.api.request.APQueryInventoryFinishedListener;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManagerTencent extends PurchaseManager {
    public GameAppTencent gameApp;
    /**
     * Last order passed to beginPurchase.
     */
    public String pendingOrderId = "";
    /**
     * Order that was waiting when launchPurchase started a login instead of a payment.
     */
    public String pendingLoginOrderId = "";
    public final String pendingPurchasePrefix;

    /**
     * Registered goods keyed by the productId given to registerProduct. launchPurchase looks them
     * up by order id, so an order id is expected to be one of these keys.
     */
    public final Map products = new HashMap();

    /**
     * ProductInfo plus the product id sent to Midas and the price in fen.
     */
    public static class GoodsInfo extends ProductInfo {
        public final String productId;
        public final int priceInCents;

        public GoodsInfo(String productId, int priceInCents, String title, String description, String key, String productType, String label, String price, String extra) {
            super(title, description, key, productType, label, price, extra);
            this.productId = productId;
            this.priceInCents = priceInCents;
        }

        public String getProductId() {
            return this.productId;
        }
    }

    public PurchaseManagerTencent(GameApp app) {
        super(app);
        this.pendingPurchasePrefix = "pending_purchase_";
        this.gameApp = (GameAppTencent)app;
    }

    /**
     * Queues a purchase for verification unless an entry with the same transactionId and receipt
     * is already queued, so duplicates are dropped.
     */
    public final void addPurchaseInfo(PurchaseInfo purchaseInfo) {
        for(int i = 0; i < this.receiptsToVerify.size(); i++) {
            PurchaseInfo info = (PurchaseInfo)this.receiptsToVerify.get(i);
            if (info.transactionId.equals(purchaseInfo.transactionId) && info.receipt.equals(purchaseInfo.receipt)) {
                return;
            }
        }

        this.receiptsToVerify.add(purchaseInfo);
    }

    // Formats an amount in fen as a yuan string.
    public final String formatPrice(int priceInCents) {
        // Worked example: 1205 gives units 12 and cents 5, so the zero-padding branch yields
        // "12.05元". 1250 gives "12.50元", and 1200 drops the decimals to "12元".
        int units = priceInCents / 100;
        int cents = priceInCents % 100;
        return cents < 10 ? (cents == 0 ? String.format("%d元", units) : String.format("%d.0%d元", units, cents)) : String.format("%d.%d元", units, cents);
    }

    /**
     * Reads the order id that saveOrderId stored for this receipt. A null or empty receipt returns
     * an empty string without touching the store.
     */
    public final String getStoredOrderId(String receipt) {
        if (receipt != null && !receipt.isEmpty()) {
            String storedOrderId = this.gameApp.getKeyValue("pending_purchase_" + receipt);
            return storedOrderId;
        } else {
            return "";
        }
    }

    public final void launchPurchase(final String orderId) {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        // The login record's flag picks the path: the two flags in the first case start a login, 0
        // proceeds to payment, and any other value ends the attempt and logs the user out.
        switch(loginRet.flag) {
        case 2007:
        case 5001:
            // Not logged in: remember the order and log in first
            this.pendingLoginOrderId = orderId;
            // The count is released because the login starts no payment; the order is only
            // remembered.
            releasePendingRequest();
            this.gameApp.startWaiting();
            WGPlatform.WGLogin(EPlatform.ePlatform_None);
            return;
        case 0:
            if (orderId.isEmpty()) {
                // Nothing to buy: the attempt ends here and releases its pending count.
                releasePendingRequest();
                return;
            }

            // The registered GoodsInfo for this order key supplies the product id sent below.
            GoodsInfo goodsInfo = (GoodsInfo)this.products.get(orderId);
            APMidasGoodsRequest request = new APMidasGoodsRequest();
            request.offerId = this.gameApp.getOfferId();
            request.openId = loginRet.open_id;
            request.zoneId = "1";
            // Session fields depend on the login platform. For any other platform, openKey,
            // sessionType and sessionId stay unset.
            if (loginRet.platform == WeGame.QQPLATID) {
                request.openKey = loginRet.getTokenByType(2);
                request.sessionType = "kp_actoken";
                request.sessionId = "openid";
            } else if (loginRet.platform == WeGame.WXPLATID) {
                request.openKey = loginRet.getTokenByType(3);
                request.sessionType = "wc_actoken";
                request.sessionId = "hy_gameid";
            }

            request.pf = WGPlatform.WGGetPf("");
            request.pfKey = WGPlatform.WGGetPfKey();
            // The order id travels in developerPayload, which queryInventory reads back from the
            // receipt when the store holds no saved id.
            request.developerPayload = orderId;
            // Sends the GoodsInfo productId, which registerProduct fills with the product name.
            request.prodcutId = goodsInfo.getProductId();
            APMidasPayAPI.launchPurchaseFlow(this.gameApp, request, new APOnIabPurchaseFinished() {
                @Override
                public void onIabPurchaseFinished(APIabResult rst, APPurchase purchase) {
                    // Success queues the purchase and saves its order id under its receipt. Codes
                    // 101 and 1159 schedule an inventory query a second later. Code 2 records a
                    // cancellation. Any other code records a BillingProductFailed carrying that
                    // code and the order id.
                    if (rst.isSuccess()) {
                        verifyReceipt(purchase, orderId);
                        saveOrderId(purchase.getOriginalJson(), orderId);
                    } else if (rst.getResponse() == 101) {
                        scheduleRetry();
                    } else if (rst.getResponse() == 2) {
                        cancelledPurchases.add(orderId);
                    } else if (rst.getResponse() == 1159) {
                        scheduleRetry();
                    } else {
                        BillingProductFailed failed = new BillingProductFailed();
                        failed.errorCode = rst.getResponse();
                        failed.productId = orderId;
                        failedPurchases.add(failed);
                        onRefresh();
                    }

                    // Runs after every result branch, ending the attempt counted in beginPurchase.
                    releasePendingRequest();

                }

                @Override
                public void onIabyNeedLogin() {
                    // When Midas asks for a login, the user is logged out and the attempt ends.
                    gameApp.letUserLogout(2);
                    releasePendingRequest();
                }
            });
            return;
        default:
            releasePendingRequest();

            this.gameApp.letUserLogout(2);
        }
    }

    public final void onRefresh() {
    }

    /**
     * Recovers purchases Midas still holds. For each one, the order id comes from the store, or
     * else from the "developer-payload" field of the Base64-encoded JSON receipt, and the purchase
     * is queued through verifyReceipt.
     */
    public final void queryInventory() {
        APMidasPayAPI.queryInventoryAsync(this.gameApp, false, null, new APQueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(APIabResult apIabResult, APInventory inventory) {
                if (apIabResult.isSuccess() && inventory.mPurchaseMap.size() > 0) {
                    Set set = inventory.mPurchaseMap.keySet();
                    Iterator iterator = set.iterator();

                    while(iterator.hasNext()) {
                        String key = (String)iterator.next();
                        if (inventory.mPurchaseMap.get(key) != null) {
                            APPurchase purchase = (APPurchase)inventory.mPurchaseMap.get(key);
                            String orderId = getStoredOrderId(purchase.getOriginalJson());
                            if (orderId.isEmpty()) {
                                try {
                                    // Flag 0 is Base64.DEFAULT. On a JSONException, orderId stays
                                    // empty and the purchase is still queued below.
                                    byte[] decoded = Base64.decode(purchase.getOriginalJson().getBytes(), 0);
                                    JSONObject data = new JSONObject(new String(decoded));
                                    orderId = data.optString("developer-payload");
                                } catch (JSONException ignored) {
                                }
                            }

                            verifyReceipt(purchase, orderId);
                        }
                    }
                }

            }
        });
    }

    /**
     * Midas is called from the UI thread, as in beginPurchase and consumeOrder.
     */
    public final void queryInventoryOnUiThread() {
        this.gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryInventory();
            }
        });
    }

    /**
     * The key suffix is the receipt passed in (callers pass the purchase's original JSON), so
     * getStoredOrderId finds it again from the same receipt.
     */
    public final void saveOrderId(String productId, String orderId) {
        this.gameApp.storeKeyValue("pending_purchase_" + productId, orderId);
    }

    public final void scheduleRetry() {
        // The Handler binds to the looper of the calling thread, and the inventory query runs
        // there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryInventory();
            }
        }, 1000L);
    }

    private void startPurchase(String orderId) {
        this.launchPurchase(orderId);
    }

    /**
     * Consumes the first verified purchase whose receipt matches. If none matches, an empty list
     * is still passed to consumeAsync. The listener gets the receipt so it can remove the record
     * when Midas reports back.
     */
    private void consumePurchase(String receipt) {
        List<APPurchase> list = new ArrayList<>(1);
        for (int i = 0; i < this.verifiedPurchases.size(); i++) {
            PurchaseInfo info = (PurchaseInfo)this.verifiedPurchases.get(i);
            if (receipt.equals(info.receipt)) {
                list.add((APPurchase)info.nativePurchase);
                break;
            }
        }
        list.isEmpty();
        APMidasPayAPI.consumeAsync(this.gameApp, list, new ConsumeFinishedListener(this, receipt));
    }

    /**
     * Static accessors used by ConsumeFinishedListener. Both getters return the same
     * verifiedPurchases vector.
     */
    public static Vector getPurchaseInfos(PurchaseManagerTencent tencent) {
        return tencent.verifiedPurchases;
    }

    public static Vector getPurchaseInfoList(PurchaseManagerTencent tencent) {
        return tencent.verifiedPurchases;
    }

    public static void removePurchaseAt(PurchaseManagerTencent tencent, int index) {
        tencent.removeVerifiedPurchase(index);
    }

    /**
     * ConsumeFinishedListener calls this with an empty order id to blank the entry after
     * consumption.
     */
    public static void storeOrder(PurchaseManagerTencent tencent, String receipt, String orderId) {
        tencent.saveOrderId(receipt, orderId);
    }

    @Override
    public void beginPurchase(final String orderId) {
        // A null order is ignored and no count is taken.
        if (orderId == null) {
            return;
        }

        this.pendingOrderId = orderId;
        // The count is raised under the manager's lock before the UI-thread hop, so it is already
        // held when launchPurchase runs and releases it.
        synchronized(this) {
            this.pendingRequests++;
        }

        this.gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPurchase(orderId);
            }
        });
    }

    /**
     * The argument is compared with the receipts of verified purchases in consumePurchase.
     */
    @Override
    public void consumeOrder(final String orderId) {
        this.gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consumePurchase(orderId);
            }
        });
    }

    @Override
    public ProductInfo getProductInfo(String key) {
        return (ProductInfo)this.products.get(key);
    }

    /**
     * Reads the current login record for openId and token, as launchPurchase does. Test mode
     * selects the Midas test environment and turns logging on. An inventory query then follows on
     * the UI thread to pick up purchases Midas still holds.
     */
    public void init() {
        APMidasBaseRequest request = new APMidasGameRequest();
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        request.offerId = this.gameApp.getOfferId();
        request.openId = loginRet.open_id;
        // Platform is compared with EPlatform values here, while launchPurchase uses the WeGame
        // constants.
        if (loginRet.platform == EPlatform.ePlatform_QQ.val()) {
            request.openKey = loginRet.getTokenByType(2);
            request.sessionType = "kp_actoken";
            request.sessionId = "openid";
        } else if (loginRet.platform == EPlatform.ePlatform_Weixin.val()) {
            request.openKey = loginRet.getTokenByType(3);
            request.sessionType = "wc_actoken";
            request.sessionId = "hy_gameid";
        }

        request.pf = WGPlatform.WGGetPf("");
        request.pfKey = WGPlatform.WGGetPfKey();
        boolean useTestPayments = this.gameApp.getUseTestPayments();
        APMidasPayAPI.setEnv(useTestPayments ? "test" : "release");
        APMidasPayAPI.setLogEnable(useTestPayments);
        APMidasPayAPI.init(this.gameApp, request);
        this.queryInventoryOnUiThread();
    }

    @Override
    public boolean isPurchaseSupported() {
        return true;
    }

    /**
     * Ends one pending attempt, clamped at zero. It locks the manager, as the raise in
     * beginPurchase does, also when a payment listener calls it.
     */
    private synchronized void releasePendingRequest() {
        this.pendingRequests = Math.max(this.pendingRequests - 1, 0);
    }

    @Override
    public void loadProducts() {
        // Adds every registered product to loadedProducts in the map's iteration order.
        this.loadedProducts.addAll(this.products.values());
    }

    /**
     * Returning to the app ends one pending attempt, so an attempt whose listener never fires does
     * not keep the count raised. Because of the clamp, extra releases stop at zero.
     */
    @Override
    public void onResume() {
        releasePendingRequest();
    }

    @Override
    public void registerProduct(String productId, String type, int priceInCents, int amount, String productName, int index, String extra) {
        String priceString = this.formatPrice(priceInCents);
        GoodsInfo goodsInfo = new GoodsInfo(
                productName, priceInCents, type, type, productId, ProductType.IN_APP.value, type, priceString, "");
        this.products.put(productId, goodsInfo);
    }

    @Override
    public void updateBeforeFrame() {
        super.updateBeforeFrame();
    }

    /**
     * Records the purchase with its original JSON as receipt, the same string used as the key
     * suffix for saved order ids.
     */
    public void verifyReceipt(APPurchase purchase, String developerPayload) {
        String signature = purchase.getSignature();
        String originalJson = purchase.getOriginalJson();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.nativePurchase = purchase;
        purchaseInfo.receipt = originalJson;
        purchaseInfo.developerPayload = developerPayload;
        purchaseInfo.signature = signature;
        this.addPurchaseInfo(purchaseInfo);
    }
}
