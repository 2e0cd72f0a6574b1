package com.zalrodor.billing.sku

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

/**
 * The product whose purchases the history query asks for.
 */
class SkuQueryParams(@SerializedName("product_id") val productId: String) : Model()
