/*
 * Runs the Midas purchase manager of the launched game against the WGPlatform and APMidasPayAPI
 * classes, whose static fields the tests reset before each launch and read afterwards. Signing in
 * through MSDKManager initialises Midas, buyProduct starts a payment whose outcome the test picks
 * with answerNextPayWith, and the manager queues each result in its own list. Queued results reach
 * the engine, recorded by the Purchases shadow, only when game.beforeLogicCallback() runs.
 */
package com.sellerex.titan.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellerex.titan.EngineShadows;
import com.sellerex.titan.PurchaseManager;
import com.sellerex.titan.StartTest;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.util.List;

import ll.A;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Only the Purchases shadow applies, so the keyboard and web view methods stay real here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sellerex.titan", shadows = EngineShadows.Purchases.class)
public class PaymentsTest {
    GameAppTencentMidas game;
    PurchaseManagerMidas payments;

    @Before
    public void start() throws Exception {
        // These static fields outlive a test, so they are cleared before the launch, letting later
        // assertions on them see only this test's requests.
        WGPlatform.current = null;
        APMidasPayAPI.lastPayRequest = null;
        game = (GameAppTencentMidas) StartTest.startLauncher();
        payments = (PurchaseManagerMidas) game.getPurchaseManager();
        // MSDK is initialised after launch, and idle() runs its queued work before both call lists
        // are cleared.
        MSDKManager.initMSDK();
        idle();
        EngineShadows.calls.clear();
        A.CALLS.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInInitialisesMidasWithTheSignedInUser() {
        MSDKManager.loginQQ();
        idle();
        LoginRet record = new LoginRet();
        WGPlatform.WGGetLoginRecord(record);
        // The init request carries a fixed offer id, the signed-in open id, the token of type 2
        // from the login record, and the platform's pf and pf key; a WeChat sign-in then
        // reinitialises with the type 3 token and its own session id.
        assertEquals("1450000001", APMidasPayAPI.initRequest.offerId);
        assertEquals(record.open_id, APMidasPayAPI.initRequest.openId);
        assertEquals(record.getTokenByType(2), APMidasPayAPI.initRequest.openKey);
        assertEquals("kp_actoken", APMidasPayAPI.initRequest.sessionType);
        assertEquals(WGPlatform.WGGetPf(""), APMidasPayAPI.initRequest.pf);
        assertEquals(WGPlatform.WGGetPfKey(), APMidasPayAPI.initRequest.pfKey);

        MSDKManager.loginWeChat();
        idle();
        WGPlatform.WGGetLoginRecord(record);
        assertEquals(record.getTokenByType(3), APMidasPayAPI.initRequest.openKey);
        assertEquals("hy_gameid", APMidasPayAPI.initRequest.sessionId);
    }

    @Test
    public void productsArePricedInYuanAndReachTheEngine() {
        payments.addProductImplementation("gems_80", "80 Gems", 600, 600, "t1", 156, "CNY");
        payments.addProductImplementation("gems_170", "170 Gems", 1250, 1250, "t2", 156, "CNY");
        payments.addProductImplementation("pass", "Pass", 3005, 3005, "t3", 156, "CNY");
        assertTrue(payments.arePaymentsAvailableImplementation());
        // Amounts are in hundredths of a yuan and lose their decimals only when whole: 600 gives
        // "6元", 1250 gives "12.50元", 3005 gives "30.05元".
        assertEquals("6元", payments.getProductDetailsImplementation("gems_80").priceText);
        assertEquals("12.50元", payments.getProductDetailsImplementation("gems_170").priceText);
        assertEquals("30.05元", payments.getProductDetailsImplementation("pass").priceText);
        assertEquals(PurchaseManager.ProductType.IN_APP.name, payments.getProductDetailsImplementation("pass").productType);
        // updateDetails queues one update per product; beforeLogicCallback delivers them to the
        // engine and empties the queue.
        payments.updateDetailsImplementation();
        game.beforeLogicCallback();
        assertTrue(EngineShadows.calls.containsAll(List.of("product gems_80 6元", "product pass 30.05元")));
        assertTrue(payments.productUpdates.isEmpty());
    }

    @Test
    public void aPurchaseIsUnpaidUnlessTheTestSaysOtherwise() {
        MSDKManager.loginQQ();
        idle();
        // With no answer set, the payment fails with RESULT_FAILED, which the engine later
        // receives as -1.
        PurchaseManager.buyProduct("gems_80");
        idle();
        assertEquals("gems_80", APMidasPayAPI.lastPayRequest.goodsTokenUrl);
        assertEquals(1, payments.billingProductFailedList.size());
        assertEquals(APMidasPayAPI.RESULT_FAILED, ((PurchaseManager.BillingProductFailed) payments.billingProductFailedList.get(0)).errorCode);
        assertTrue(payments.purchases.isEmpty());

        // An answer of 2 makes the next payment a cancel, an answer of 0 a success.
        APMidasPayAPI.answerNextPayWith(2);
        PurchaseManager.buyProduct("gems_170");
        idle();
        assertEquals(List.of("gems_170"), payments.canceledList);

        APMidasPayAPI.answerNextPayWith(0);
        payments.buyProductImplementationMidas("pass", "server-token");
        idle();
        assertEquals("server-token", payments.serverToken);
        assertEquals("pass", ((PurchaseManager.PurchaseInfo) payments.purchases.get(0)).productID);
        // Finishing the transaction brings the active count back to 0.
        payments.finishTransactionImplementation("pass");
        assertEquals(0, payments.activeTransactionCount);

        game.beforeLogicCallback();
        // Delivery is grouped by kind, not by time: purchases, then cancels, then failures,
        // although the failure happened first.
        assertEquals(List.of("bought pass", "canceled gems_170", "failed gems_80 -1"), EngineShadows.calls);
    }

    @Test
    public void aPurchaseBeforeSignInWaitsForTheSignIn() {
        // Before sign-in the product id waits in startPendingPurchase and no payment is requested;
        // signing in clears it to an empty string, not null, and runs the waiting purchase, which
        // fails because no answer was set.
        PurchaseManager.buyProduct("gems_80");
        idle();
        assertEquals("gems_80", payments.startPendingPurchase);
        assertEquals(null, APMidasPayAPI.lastPayRequest);
        assertTrue(A.CALLS.contains("m(true)"));

        MSDKManager.loginQQ();
        idle();
        assertEquals("", payments.startPendingPurchase);
        assertEquals("gems_80", APMidasPayAPI.lastPayRequest.goodsTokenUrl);
        assertEquals(1, payments.billingProductFailedList.size());
    }

    @Test
    public void aPaymentThatNeedsSignInSignsTheUserOut() {
        MSDKManager.loginWeChat();
        idle();
        A.CALLS.clear();
        // RESULT_NEED_LOGIN makes the manager sign the user out, so the login record afterwards
        // carries FLAG_NOT_LOGGED_IN.
        APMidasPayAPI.answerNextPayWith(APMidasPayAPI.RESULT_NEED_LOGIN);
        PurchaseManager.buyProduct("gems_80");
        idle();
        assertTrue(A.CALLS.contains("l(2)"));
        LoginRet record = new LoginRet();
        WGPlatform.WGGetLoginRecord(record);
        assertEquals(WGPlatform.FLAG_NOT_LOGGED_IN, record.flag);
    }
}
