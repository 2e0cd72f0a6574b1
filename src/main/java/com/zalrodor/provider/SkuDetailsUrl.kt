/*
 * Puts the input into a payLink JSON URL, and its output matches SkuAuthorityUrl.
 */
package com.zalrodor.provider

internal object SkuDetailsUrl : (String) -> String {
    override fun invoke(input: String) = "https://paylink.example/api/v4/payLink/$input.json"
}
