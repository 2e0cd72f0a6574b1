package com.quareto.standin.billing;

/** Test code only: marks a product bought, so the billing stand-in reports its next purchase paid. */
public final class PaidInTests {
    private PaidInTests() {}

    public static void mark(String productId) {
        synchronized (StoreBilling.class) {
            StoreBilling.boughtByTest.add(productId);
        }
    }
}
