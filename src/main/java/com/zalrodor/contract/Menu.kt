package com.zalrodor.contract

import com.zalrodor.billing.purchase.PurchaseType
import java.io.Serializable

/**
 * How a contract shows in the payment-method list.
 */
class Menu(val title: String, val description: String, val imageUri: String? = null) : Serializable {
    val provider: String get() = PurchaseType.CONTRACT.toName()
}
