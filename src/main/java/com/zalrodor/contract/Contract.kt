package com.zalrodor.contract

import java.io.Serializable

/**
 * A merchant's wallet service: where its wallets are listed, how a transfer from one is asked
 * for, and how it shows among the payment methods.
 */
abstract class Contract : Serializable {
    abstract val walletList: String?

    abstract fun transfer(index: Int, authority: String?): String?

    abstract val menu: Menu

    /**
     * What the gateway gives a contract payment: its authority and the verification callback.
     */
    class Params {
        var authority: String? = null
        var callback: String = ""
    }
}
