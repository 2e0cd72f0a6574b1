package com.zalrodor.billing.purchase

/**
 * Purchase of a payment link's product; it is paid by card once the buyer filled its form.
 */
class SkuPurchase(val productId: String) : Purchase() {
    override val type: PurchaseType get() = PurchaseType.SHETAB
}
