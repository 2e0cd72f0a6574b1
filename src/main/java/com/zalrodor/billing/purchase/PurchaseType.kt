package com.zalrodor.billing.purchase

import java.util.Locale

/**
 * Payment methods by the provider name the gateway uses; ALL leaves the choice to the user.
 */
enum class PurchaseType {
    ALL,
    SHETAB,
    CONTRACT;

    fun toName(): String = name.lowercase(Locale.ROOT)
}
