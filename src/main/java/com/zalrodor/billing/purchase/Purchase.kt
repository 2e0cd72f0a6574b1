package com.zalrodor.billing.purchase

import com.zalrodor.provider.core.model.Model
import java.io.Serializable

/**
 * What the billing flow pays: a new payment request, an existing authority or a payment link's
 * product. type names the payment method the sheet opens by itself, if the gateway offers it.
 */
abstract class Purchase : Model(), Serializable {
    open val type: PurchaseType get() = PurchaseType.ALL

    class Builder internal constructor() {
        private var purchase: (() -> Purchase)? = null

        /**
         * A new payment; the checks of DirectlyPurchase run in build.
         */
        fun asPaymentRequest(merchantId: String, amount: Long, callbackUrl: String, description: String): Builder {
            purchase = { DirectlyPurchase(merchantId, amount, callbackUrl, description) }
            return this
        }

        fun build(): Purchase = purchase?.invoke() ?: throw IllegalStateException("No purchase was described.")
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
