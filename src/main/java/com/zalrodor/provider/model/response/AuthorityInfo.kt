/*
 * Holds a payment authority's details as parsed from JSON: the payment options offered to the
 * buyer and the merchant info. Every read of paymentMethods goes through a filter, so
 * hasForceProvider and createContractProvider both see the filtered list. createContractProvider
 * then writes a copy back with an extra option built from a Menu.
 */
package com.zalrodor.provider.model.response

import com.google.gson.annotations.SerializedName
import com.zalrodor.contract.Menu
import com.zalrodor.provider.core.model.Model
import java.io.Serializable
import java.util.Locale

class AuthorityInfo : Model() {

    // USSD providers are hidden unless they are available
    @SerializedName("payment_methods")
    var paymentMethods: List<PaymentProvider>? = null
        get() {
            // Keeps an entry if it is available or its provider is anything but ussd. For example,
            // an unavailable ussd entry is dropped, while an unavailable entry with another
            // provider stays.
            return field?.filter { it.isAvailable() || it.provider.lowercase(Locale.getDefault()) != "ussd" }
        }

    @SerializedName("merchant_info")
    var merchantInfo: MerchantInfo? = null

    @SerializedName("is_coupon_active")
    var hasCoupon = false

    var amount: Long = 0
    var description: String = ""
    var extraData: Any? = null
    var type = ""
    var authority = "0"

    @SerializedName("tracing_key")
    var tracingKey: String? = null

    @SerializedName("remaining_time")
    var remainingTime: Long = 0

    /**
     * True only when the filtered list has exactly one entry and that entry is available. A null
     * or empty list gives false.
     */
    val hasForceProvider: Boolean
        get() = paymentMethods?.let {
                it.size == 1 && it.first().isAvailable()
        } == true

    /**
     * The copy is taken through the filtering getter, so hidden ussd entries are also dropped from
     * the stored field. The status "available" keeps the new entry past the filter. If
     * paymentMethods is null, nothing is stored and the new entry is only returned.
     */
    fun createContractProvider(menu: Menu): PaymentProvider {
        val paymentProvider = PaymentProvider()
        paymentProvider.title = menu.title
        paymentProvider.description = menu.description
        paymentProvider.provider = menu.provider
        paymentProvider.authority = authority
        paymentProvider.icon = menu.imageUri.toString()
        paymentProvider.status = "available"
        paymentProvider.data = extraData
        val list = paymentMethods?.toMutableList()
        list?.add(paymentProvider)
        paymentMethods = list
        return paymentProvider
    }

    class PaymentProvider : Model(), Serializable {
        var authority = ""
        var status = "unavailable"

        var provider = ""
            get() = field.lowercase(Locale.getDefault())

        var title = ""

        var icon = "https://cdn.provider.example/sdk/assets/images/logo.png"

        var description = ""

        var data: Any? = null

        fun isAvailable(): Boolean {
            return status == "available"
        }
    }

    class MerchantInfo : Model() {
        var title: String = ""
        /**
         * Reads fall back to title when no description was set.
         */
        var description: String? = null
            get() = field ?: title
        var url: String = ""
        var avatar: String? = ""
        var name: String = ""
    }
}
