/*
 * Adapts the inherited purchase flow to the Midas payment SDK, using the MSDK login record for
 * identity and session keys. Products registered through addProductImplementation are kept in
 * mProductInfos by product id and returned by the detail lookups. A buy request increments
 * activeTransactionCount, then moves to the UI thread, where launchMidasPurchaseFlow either defers
 * to login, forces a logout, or launches a goods payment. The payment callback sorts the result
 * into the inherited purchases, canceledList or billingProductFailedList lists. Every release of
 * the transaction count is clamped at zero.
 */
package com.sellerex.titan.tencent;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.PurchaseManager;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManagerMidas extends PurchaseManager {
    public GameAppTencent gameAppTencent;
    public String activePurchaseSku = "";
    public String serverToken = "";
    public String startPendingPurchase = "";

    /**
     * Raw map from product id to TencentProductInfo, filled only by addProductImplementation, so a
     * lookup for an unregistered sku returns null.
     */
    public final Map mProductInfos = new HashMap();

    public static class TencentProductInfo extends PurchaseManager.ProductInfo {
        public final String tencentId;
        /**
         * Amount in hundredths of a yuan, the same value createFormattedPrice turns into text.
         */
        public final int price;

        /**
         * addProductImplementation passes the localized price string as id, so tencentId holds
         * locPrice rather than the product id.
         */
        public TencentProductInfo(String id, int subunitPrice, String title, String description, String productId, String productType, String descriptionLocalized, String priceText, String currencyText) {
            super(title, description, productId, productType, descriptionLocalized, priceText, currencyText);
            this.tencentId = id;
            this.price = subunitPrice;
        }
    }

    public PurchaseManagerMidas(GameApp gameApp)
    {
        super(gameApp);
        // Throws ClassCastException unless gameApp is a GameAppTencent; every later SDK call goes
        // through this reference.
        gameAppTencent = (GameAppTencent)gameApp;
    }

    public void init() {
        // Uses whatever login record MSDK holds when called; for a platform other than QQ or
        // WeChat, openKey, sessionType and sessionId are left unset.
        APMidasBaseRequest request = new APMidasGameRequest();
        LoginRet record = new LoginRet();
        WGPlatform.WGGetLoginRecord(record);

        request.offerId = gameAppTencent.getOfferId(); //这里填的是应用的米大师的offerId
        request.openId = record.open_id;

        if (record.platform == EPlatform.ePlatform_QQ.val()) {
            request.openKey = record.getTokenByType(2);
            request.sessionType = "kp_actoken";
            request.sessionId = "openid";
        } else if (record.platform == EPlatform.ePlatform_Weixin.val()) {
            request.openKey = record.getTokenByType(3);
            request.sessionType = "wc_actoken";
            request.sessionId = "hy_gameid";
        }

        request.reserv = "enableScanPay=1";
        request.pf = WGPlatform.WGGetPf("");
        request.pfKey = WGPlatform.WGGetPfKey();

        // The test-payments flag only switches SDK logging on or off; the environment is set to
        // release either way.
        boolean b = gameAppTencent.getUseTestPayments();
        APMidasPayAPI.setEnv("release"); // 正式环境
        APMidasPayAPI.setLogEnable(b);
        APMidasPayAPI.init(gameAppTencent, request);
    }

    @Override
    public boolean arePaymentsAvailableImplementation()
    {
        return true;
    }

    @Override
    public PurchaseManager.ProductInfo getProductDetailsImplementation(final String sku)
    {
        return (PurchaseManager.ProductInfo)mProductInfos.get(sku);
    }

    @Override
    public void updateDetailsImplementation()
    {
        // Appends every registered product, in map iteration order, to the inherited
        // productUpdates list on each call.
        productUpdates.addAll(mProductInfos.values());
    }

    /**
     * Splits a hundredths amount into yuan and fen, e.g. 1205 gives 12 and 5 and is formatted as
     * "12.05元", while 1250 gives "12.50元".
     */
    public final String createFormattedPrice(final int price) {
        final int yunjiao = price / 100;
        final int fen = price % 100;
        String formatString = "%d.%d元";

        String priceText;
        // Single-digit fen need a leading zero
        if (fen < 10) {
            // A whole amount drops the decimal part, so 1200 becomes "12元".
            if (fen == 0)
                return String.format("%d元", yunjiao);;
            formatString = "%d.0%d元";
        }

        priceText = String.format(formatString, yunjiao, fen);

        return priceText;
    }

    @Override
    public void addProductImplementation(String productId, String skuName, int tencentPrice, int price, String locPrice, int currencyCode, String currencyId)
    {
        String formattedPrice = createFormattedPrice(tencentPrice);
        // Title, description and localized description all take skuName, and the currency text is
        // empty.
        TencentProductInfo productInfo = new TencentProductInfo(
                locPrice,
                tencentPrice,
                skuName, skuName,
                productId,
                PurchaseManager.ProductType.IN_APP.name,
                skuName,
                formattedPrice,
                "");
        mProductInfos.put(productId, productInfo);
    }

    @Override
    public void finishTransactionImplementation(String sku)
    {
        // This is a no-op so finishing is implicit.
    }

    @Override
    public void buyProductImplementationMidas(final String sku,final String token)
    {
        // Stores the server token, then follows the same path as a plain buy request.
        serverToken = token;
        buyProductImplementation(sku);
    }

    @Override
    public void buyProductImplementation(final String sku)
    {
        // A null sku is ignored before the transaction count is touched.
        if(sku==null)
            return;

        activePurchaseSku = sku;

        // The count is raised before the hop to the UI thread, so the purchase is already counted
        // while the flow is queued.
        synchronized (this) {
            ++activeTransactionCount;
        }

        // launchMidasPurchaseFlow and the SDK payment call must run on the UI thread.
        gameAppTencent.runOnUiThread(() -> launchMidasPurchaseFlow(sku));
    }

    public final void launchMidasPurchaseFlow(final String sku) {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);

        // Not logged in: remember the purchase and start the login
        if (loginRet.flag == 5001
                || loginRet.flag == 2007
        ) {
            // Keeps the sku and releases its transaction count before showing the waiting state
            // and starting the login.
            startPendingPurchase = sku;
            synchronized (this) {
                activeTransactionCount = Math.max(activeTransactionCount - 1, 0);
            }
            gameAppTencent.startWaiting();
            WGPlatform.WGLogin(EPlatform.ePlatform_None);
            return;
        } else if (loginRet.flag != 0) {
            synchronized (this) {
                activeTransactionCount = Math.max(activeTransactionCount - 1, 0);
            }
            gameAppTencent.letUserLogout(2);
            return;
        } else if (sku.isEmpty()) {
            return;
        }

        APMidasGoodsRequest request = new APMidasGoodsRequest();

        request.offerId = gameAppTencent.getOfferId(); //这里填的是应用的米大师的offerId
        request.openId = loginRet.open_id;
        request.zoneId = "1";

        // Uses the same QQ and WeChat token and session choice as init, but compares against the
        // WeGame platform ids.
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
        request.tokenType = 1;

        // The sku is sent unchanged as the goods token URL, and the same string identifies the
        // outcome in verifyReceipt, canceledList or the failure record.
        String urlToken = sku;
        request.goodsTokenUrl = urlToken;
        APMidasPayAPI.launchPay(gameAppTencent, request, new IAPMidasPayCallBack() {
            @Override
            public void MidasPayNeedLogin() {
                gameAppTencent.letUserLogout(2);
                synchronized (this) {
                    activeTransactionCount = Math.max(activeTransactionCount - 1, 0);
                }
            }

            @Override
            public void MidasPayCallBack(APMidasResponse mgsObj) {
                // The code treats 0 as success and records the purchase, 2 as a cancellation, and
                // anything else as a failure that keeps the raw result code.
                if (mgsObj.resultCode == 0) { // 这里为购买成功
                    verifyReceipt(sku);
                } else if (mgsObj.resultCode == 2) {
                    canceledList.add(sku);
                } else {
                    PurchaseManager.BillingProductFailed billingProductFailed = new PurchaseManager.BillingProductFailed();
                    billingProductFailed.errorCode = mgsObj.resultCode;
                    billingProductFailed.productID = sku;
                    billingProductFailedList.add(billingProductFailed);
                    handleError();
                }
                synchronized (this) {
                    activeTransactionCount = Math.max(activeTransactionCount - 1, 0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        synchronized (this) {
            activeTransactionCount = Math.max(activeTransactionCount - 1, 0);
        }
    }

    @Override
    public void updateBeforeFrame()
    {
        super.updateBeforeFrame();
    }

    public void verifyReceipt(String productID)
    {
        // The record holds only the product id; nothing from the Midas response is attached.
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.productID = productID;
        addPurchase(purchase);
    }

    public final void addPurchase(PurchaseInfo purchaseInfo) {
        // Check that the purchase isn't already in the list
        for (int i = 0; i < purchases.size(); ++i) {
            if (((PurchaseInfo) purchases.get(i)).productID.equals(purchaseInfo.productID))
                return;
        }
        purchases.add(purchaseInfo);
    }

    public final void handleError() {
    }
}
