/*
 * Stand-in for RevenueCat's PurchasesError (com.revenuecat.purchases): the error type of the listeners. The stand-in
 * Purchases answers every query, so it never creates one.
 */
package com.revenuecat.purchases;

public final class PurchasesError {

    private PurchasesError() {
    }
}
