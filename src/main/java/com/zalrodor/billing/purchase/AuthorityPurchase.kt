package com.zalrodor.billing.purchase

/**
 * Purchase that refers to an existing payment by its 36-character [authority].
 * */
internal class AuthorityPurchase(val authority: String) : Purchase() {
    /**
     * Only the length is checked; any 36-character string is accepted.
     */
    init {
        if (authority.length != 36) {
            throw IllegalArgumentException("The authority is Invalid.")
        }
    }
}
