package com.zalrodor.provider

internal object CardVerificationUrl : () -> String {
    /**
     * Verification of a card payment made in the in-app gateway, sent as a POST body.
     */
    override fun invoke(): String = "https://next.paygate.example/pg/v4/card/verify.json"
}
