/*
 * Stand-in for RevenueCat's PurchaserInfo (com.revenuecat.purchases): what a user has paid for, as built by the
 * stand-in Purchases. Each paid product grants the entitlement of its own id.
 */
package com.revenuecat.purchases;

import java.util.Set;

public final class PurchaserInfo {

    private final Set<String> mActiveEntitlements;
    private final Set<String> mActiveSubscriptions;

    PurchaserInfo(Set<String> activeEntitlements, Set<String> activeSubscriptions) {
        mActiveEntitlements = activeEntitlements;
        mActiveSubscriptions = activeSubscriptions;
    }

    /** Ids of the entitlements in force: the ids of all paid products. */
    public Set<String> getActiveEntitlements() {
        return mActiveEntitlements;
    }

    /** Ids of the paid products that are subscriptions. */
    public Set<String> getActiveSubscriptions() {
        return mActiveSubscriptions;
    }
}
