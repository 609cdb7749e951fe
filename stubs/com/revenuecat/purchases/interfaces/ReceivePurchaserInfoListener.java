/*
 * Stand-in for RevenueCat's interfaces.ReceivePurchaserInfoListener: the answer to a purchaser-info query of the
 * stand-in Purchases.
 */
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

public interface ReceivePurchaserInfoListener {

    void onReceived(PurchaserInfo purchaserInfo);

    void onError(PurchasesError error);
}
