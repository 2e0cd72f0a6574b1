package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

/**
 * The gateway's receipt of a payment; status "OK" means paid.
 */
class Receipt : Model() {
    var status: String? = null
    var description: String? = null
    var amount: Long = 0

    @SerializedName("transaction_id")
    var transactionID: String? = null
    var date: String? = null
}
