/*
 * Completes a Midas consume request by dropping the matching verified purchase from the manager
 * and blanking the order id saved under its receipt.
 */
package com.sellerex.titan.tencent;

import com.sellerex.titan.PurchaseManager;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.midas.api.request.OnAPConsumeFinishedListener;

import java.util.List;

public class ConsumeFinishedListener implements OnAPConsumeFinishedListener {
    public final PurchaseManagerTencent outer;
    public final String orderId;

    public ConsumeFinishedListener(PurchaseManagerTencent outer, String orderId) {
        this.outer = outer;
        this.orderId = orderId;
    }

    @Override
    public void onConsumeFinished(List list) {
        // The list argument is not read. Matching is by receipt, held in orderId, which
        // consumePurchase sets to the consumed receipt. Both accessors return the same
        // verifiedPurchases vector, and only the first match is handled.
        for(int i = 0; i < PurchaseManagerTencent.getPurchaseInfos(this.outer).size(); ++i) {
            PurchaseManager.PurchaseInfo info = (PurchaseManager.PurchaseInfo) PurchaseManagerTencent.getPurchaseInfoList(this.outer).get(i);
            if (this.orderId.equals(info.receipt)) {
                APPurchase purchase = (APPurchase)info.nativePurchase;
                PurchaseManagerTencent.removePurchaseAt(this.outer, i);
                PurchaseManagerTencent.storeOrder(this.outer, purchase.getOriginalJson(), "");
                return;
            }
        }
    }
}
