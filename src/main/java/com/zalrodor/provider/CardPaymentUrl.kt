package com.zalrodor.provider

internal object CardPaymentUrl : () -> String {
    /**
     * The card (Shetab) payment of an authority, sent as a POST body.
     */
    override fun invoke(): String = "https://next.paygate.example/pg/v4/card/pay.json"
}
