/*
 * Wraps the payment backend's HTTP endpoints: requesting a payment link, verifying a transaction,
 * registering a card token, listing saved bank cards and fetching token info. Each call builds a
 * new HttpClient, attaches this repository as its interceptor, then posts to or gets a URL
 * supplied by the ApiConfig singleton. Replies are parsed as JSON objects, and the verify and card
 * token calls reduce a reply to whether its status equals "1".
 */
package app.payment.gateway

import android.net.Uri
import app.payment.ApiConfig
import app.payment.model.ApiResponse
import app.payment.model.BankCard
import app.payment.model.PayParams
import app.payment.model.VerifyParams
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.network.serialize
import com.zalrodor.provider.core.repository.IRepository
import org.json.JSONObject

internal class PaymentRepository : IRepository {

    /**
     * Copies identifier, token and amount from the reply into query parameters of a URI with
     * authority zalrodor.com and a fixed status of OK; Gson's get returns null for a missing key,
     * so asString then throws.
     */
    suspend fun requestPayUri(payParams: PayParams) = HttpClient().apply { withInterceptor(this@PaymentRepository) }.asPost(
        ApiConfig.getInstance().payUrlProvider(),
        payParams.toSerialize()
    ).serialize().asJsonObject.run {
        Uri.Builder().authority("zalrodor.com")
            .appendQueryParameter("id", get("identifier").asString)
            .appendQueryParameter("token", get("token").asString)
            .appendQueryParameter("amount", get("amount").asString)
            .appendQueryParameter("status", "OK")
            .build()
    }

    suspend fun verifyPayment(transaction: String, amount: String): Boolean {
        val body = VerifyParams(transaction, amount).toSerialize()
        // The status is compared as text, so "1" gives true while "0" or any other value gives
        // false.
        return HttpClient().apply { withInterceptor(this@PaymentRepository) }.asPost(
            ApiConfig.getInstance().verifyUrlBuilder(transaction),
            body
        ).serialize().asJsonObject.get("status").asString == "1"
    }

    suspend fun requestCardToken(pan: String, token: String): Boolean {
        // The body is a JSON object with pan and token keys, serialized to a string before
        // posting.
        val body = JSONObject().put("pan", pan).put("token", token).toString()
        return HttpClient().apply { withInterceptor(this@PaymentRepository) }.asPost(
            ApiConfig.getInstance().cardTokenUrl(),
            body
        ).serialize().asJsonObject.get("status").asString == "1"
    }

    suspend fun fetchBankCards(authority: String): List<BankCard> {
        val cards: MutableList<BankCard> = ArrayList()
        HttpClient().apply { withInterceptor(this@PaymentRepository) }.asGet(ApiConfig.getInstance().bankCardsUrl(authority))
            .serialize().asJsonObject.run {
                val data =
                    runCatching { getAsJsonArray("data") }.getOrNull() ?: JsonArray()

                for (obj in data) {
                    // Each element is re-parsed as an org.json object; pan, pan_mask and bank with
                    // persian_name and icon are required and throw JSONException when absent,
                    // while the expiry fields fall back to empty strings.
                    JSONObject(obj.asJsonObject.toString()).run {
                        val cardPan = getString("pan")
                        val cardPanMask = getString("pan_mask")
                        val expirationMonth = getStringOrDefault("expiration_month")
                        val expirationYear = getStringOrDefault("expiration_year")
                        val bank = getJSONObject("bank")
                        BankCard(
                            cardPan = cardPan,
                            cardPanMask = cardPanMask,
                            expirationMonth = expirationMonth,
                            expirationYear = expirationYear,
                            bankName = bank.getString("persian_name"),
                            bankLogo = bank.getString("icon"),
                        )
                    }.let {
                        cards.add(it)
                    }
                }
            }
        // Returns a read-only copy of the collected cards.
        return cards.toList()
    }

    suspend fun fetchInfo(token: String): ApiResponse {
        return HttpClient().apply { withInterceptor(this@PaymentRepository) }.asGet(ApiConfig.getInstance().tokenUrlBuilder(token))
            .run {
                // Gson reads the raw body into the type captured by FetchInfoTypeToken.
                GsonBuilder().create().fromJson(asRaw(), FetchInfoTypeToken().type)
            }
    }

    companion object {
        // Returns the string value, or the fallback when the key is missing or JSON null.
        private fun JSONObject.getStringOrDefault(name: String, default: String = ""): String {
            var result = default
            if (!isNull(name)) {
                result = getString(name)
            }
            return result
        }
    }
}
