/*
 * A saved bank card. pan, expMonth, expYear and maskedPan return constructor fields under other
 * names, and issuerLogo passes bankLogo through BankLogoUrl.
 */
package app.payment.model

import com.zalrodor.provider.BankLogoUrl

class BankCard(
    val cardPan: String,
    val cardPanMask: String,
    val expirationMonth: String,
    val expirationYear: String,
    val bankName: String,
    val bankLogo: String,
) {
    val pan: String get() = cardPan
    val expMonth: String get() = expirationMonth
    val expYear: String get() = expirationYear

    fun maskedPan(): String = cardPanMask

    fun issuerLogo(): String = BankLogoUrl(bankLogo)
}
