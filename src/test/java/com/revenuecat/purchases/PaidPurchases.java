package com.revenuecat.purchases;

/** Test code only: reaches the billing stand-in's package-private setPaid. */
public final class PaidPurchases {

    private PaidPurchases() {
    }

    /** The products count as paid for the user; none given: unpaid again. */
    public static void set(String appUserId, String... productIds) {
        Purchases.setPaid(appUserId, productIds);
    }
}
