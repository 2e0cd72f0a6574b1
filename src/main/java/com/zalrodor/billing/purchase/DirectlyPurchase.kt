package com.zalrodor.billing.purchase

import com.google.gson.annotations.SerializedName
import com.zalrodor.toolbox.isValidURI
import org.json.JSONObject

/**
 * Purchase request that is sent directly to the payment gateway.
 *
 * @param merchantID Your Merchant ID, The length is exactly 36 characters.
 * @param amount The amount requested to be paid, must not be zero.
 * @param callbackURL The URL the result is forwarded to, must be a valid URI.
 * @param description Describes the payment operation, must not be empty.
 * @param mobile Optional Mobile Number.
 * @param email Optional Email Address.
 * */
internal class DirectlyPurchase(
    @SerializedName("MerchantID") val merchantID: String,
    @SerializedName("Amount") val amount: Long,
    @SerializedName("CallbackURL") val callbackURL: String,
    @SerializedName("Description") val description: String,
    @SerializedName("Mobile") val mobile: String? = null,
    @SerializedName("Email") val email: String? = null
) : Purchase() {
    init {
        if (merchantID.isEmpty() || merchantID.length != 36) {
            throw IllegalArgumentException("The Merchant ID is Invalid or Empty")
        }

        // Only zero is rejected; negative amounts pass this check.
        if (amount == 0L) {
            throw IllegalArgumentException("The Amount can't zero.")
        }

        if (description.isEmpty()) {
            throw IllegalArgumentException("The Description is Null or Empty.")
        }

        if (!callbackURL.isValidURI()) {
            throw IllegalArgumentException("The URL is Invalid, Expected URL scheme 'http' or 'https' but no colon was found.")
        }
    }

    override fun toSerialize(): String {
        // A null mobile or email leaves that key out, so metadata can be an empty object.
        val metadata = JSONObject().apply {
            put("mobile", mobile)
            put("email", email)
        }

        return JSONObject().apply {
            put("merchant_id", merchantID)
            put("description", description)
            put("amount", amount)
            put("callback_url", "$CALLBACK_TO_SDK_DEEPLINK?originUrl=$callbackURL")
            put("metadata", metadata)
        }.toString()
    }

    companion object {
        private const val CALLBACK_TO_SDK_DEEPLINK = "zarinak://result"
    }
}
