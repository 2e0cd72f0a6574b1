/*
 * Gson-mapped product of a payment link, plus a label lookup for how each buyer field is shown on
 * the form.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

/**
 * Gives the label for required and optional fields. Hidden fields get an empty string.
 */
val SkuInfo.Status.caption: String
    get() = when (this) {
        SkuInfo.Status.required -> "اجباری"
        SkuInfo.Status.optional -> "اختیاری"
        else -> ""
    }

/**
 * A payment link's product: price, merchant and the buyer fields its form asks for.
 */
class SkuInfo : Model() {
    @SerializedName("sku_id")
    var skuId: String? = null
    var price: Long = 0
    var merchant: Merchant? = null
    var description: String? = null

    @SerializedName("require_field")
    var requireField: RequireField? = null

    class Merchant {
        var name: String? = null
        var avatar: String? = null
    }

    class RequireField {
        var name: Field? = null
        var email: Field? = null
        var mobile: Field? = null
        var description: Field? = null
    }

    class Field {
        /**
         * A field whose status is not set counts as optional.
         */
        var status: Status = Status.optional
        var placeholder: String? = null
    }

    enum class Status { required, optional, hidden }
}
