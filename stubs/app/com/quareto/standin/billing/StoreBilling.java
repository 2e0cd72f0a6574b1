/*
 * Stand-in for the app store's in-app billing service (the store's client can't be had here): the
 * one call the game's buy screens make. It never takes a payment and answers every purchase flow
 * "not purchased". Only a test, by code among the tests, may mark a product as bought (boughtByTest);
 * such a purchase is reported once, as a consumed one.
 */
package com.quareto.standin.billing;

import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {

    public interface PurchaseCallback {
        void onPurchaseResult(String productId, boolean purchased);
    }

    static final Set<String> boughtByTest = new HashSet<>();

    private StoreBilling() {}

    public static synchronized void purchase(String productId, PurchaseCallback callback) {
        callback.onPurchaseResult(productId, boughtByTest.remove(productId));
    }
}
