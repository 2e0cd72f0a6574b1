/*
 * A payment request body holding the merchant token, card number, PIN and CVV2 blocks and expiry,
 * serialized under the snake_case names given by SerializedName.
 */
package app.payment.model

import com.google.gson.annotations.SerializedName
import com.zalrodor.provider.core.model.Model

class PayParams(
    @SerializedName("merchant_token") val merchantToken: String,
    val pan: String,
    @SerializedName("pin_block") val pinBlock: String,
    @SerializedName("cvv2_block") val cvv2Block: String,
    @SerializedName("exp_year") val expYear: String,
    @SerializedName("exp_month") val expMonth: String,
) : Model()
