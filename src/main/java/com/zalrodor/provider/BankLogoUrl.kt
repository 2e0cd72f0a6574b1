/*
 * Puts the input, as given, into a fixed 80x80 bank-logo PNG URL.
 */
package com.zalrodor.provider

internal object BankLogoUrl : (String) -> String {
    override fun invoke(input: String) = "https://cdn.paygate.example/logos/banks/80x80/$input.png"
}
