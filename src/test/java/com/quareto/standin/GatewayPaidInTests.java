package com.quareto.standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Test code only: marks a payment of the gateway stand-in paid, or ages it, which nothing outside the tests can do. */
public final class GatewayPaidInTests {
    private GatewayPaidInTests() {}

    public static void markPaid(String authority) {
        synchronized (GatewayRoutes.class) {
            GatewayRoutes.Payment p = GatewayRoutes.payments.get(authority);
            p.paid = true;
            p.transactionId = String.valueOf(Math.abs((long) authority.hashCode()) + 1_000_000_000L);
            p.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        }
    }

    /** Moves a payment's request back by the given seconds, as if they had passed. */
    public static void age(String authority, long seconds) {
        GatewayRoutes.payments.get(authority).createdAt -= seconds * 1000;
    }
}
