/*
 * Stand-in for RevenueCat's interfaces.GetSkusResponseListener: the answer to a SKU query of the stand-in Purchases.
 */
package com.revenuecat.purchases.interfaces;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.PurchasesError;

import java.util.List;

public interface GetSkusResponseListener {

    void onReceived(List<SkuDetails> skus);

    void onError(PurchasesError error);
}
