/*
 * Game application variant whose store purchases go through PurchaseManagerMidas, with TimeAlarm
 * as the default alarm class. When Tencent login completes, it initialises that manager and then
 * replays a purchase queued before login, clearing the queue first.
 */
package com.sellerex.titan.tencent;

import com.sellerex.titan.PurchaseManager;
import com.sellerex.titan.TimeAlarm;

public class GameAppTencentMidas extends GameAppTencent {
    public GameAppTencentMidas() {
        super(TimeAlarm.class, null);
    }

    public GameAppTencentMidas(Class<?> alarmClass, Class<?> vmInternalClass) {
        super(alarmClass, vmInternalClass);
    }

    @Override
    public PurchaseManager createPurchaseManager(String storeName) {
        return new PurchaseManagerMidas(this);
    }

    @Override
    public void tencentLoginDone() {
        PurchaseManagerMidas purchaseManager = (PurchaseManagerMidas) getPurchaseManager();
        if (purchaseManager == null) {
            return;
        }
        // init runs before the replayed purchase, so the manager is ready for it.
        purchaseManager.init();
        String pendingProduct = purchaseManager.startPendingPurchase;
        // The queue is cleared before buyProduct runs, so the queued product is taken once; an
        // empty string means nothing is queued.
        purchaseManager.startPendingPurchase = "";
        if (!pendingProduct.isEmpty()) {
            PurchaseManager.buyProduct(pendingProduct);
        }
    }
}
