package com.zalrodor.billing.sku

import com.google.gson.annotations.SerializedName

/**
 * One paid purchase of a product, as the purchase history lists it.
 */
class SkuPurchased {
    @SerializedName("product_id")
    var productId: String? = null
    var authority: String? = null
    var amount: Long = 0
    var date: String? = null
}
