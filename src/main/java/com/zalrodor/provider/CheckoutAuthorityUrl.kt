/*
 * Puts the input into a fixed checkout JSON URL, and the object can be called as a plain function.
 */
package com.zalrodor.provider

internal object CheckoutAuthorityUrl : (String) -> String {
    override fun invoke(input: String): String = "https://next.paygate.example/pg/v4/checkout/$input.json"
}
