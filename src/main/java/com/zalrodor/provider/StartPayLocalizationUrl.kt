/*
 * Puts the input as a path segment of a StartPay URL that asks for a JSON response.
 */
package com.zalrodor.provider

internal object StartPayLocalizationUrl : (String) -> String {
    override fun invoke(input: String): String = "https://payment.paygate.example/pg/StartPay/$input/Zpl?response=json"
}
