/*
 * A response body that Gson fills, with snake_case JSON keys mapped to the fields through
 * SerializedName. token and cards are mutable and lie outside the constructor, so code that holds
 * the object can set them later.
 */
package app.payment.model

import com.google.gson.annotations.SerializedName

class ApiResponse(
    val merchant: Merchant,
    @SerializedName("transaction_id") val transactionId: String,
    val psp: Psp,
    val amount: Long,
    @SerializedName("merchant_token") val merchantToken: String,
    @SerializedName("keyboard_key") val keyboardKey: String,
    // Milliseconds, as the screen's countdown counts them.
    @SerializedName("remaining_time") val remainingTime: Int,
) {
    var token: String = ""
    var cards: List<BankCard>? = null

    class Merchant(val name: String)

    class Psp(val logo: String?)
}
