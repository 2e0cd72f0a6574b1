/*
 * Callbacks telling the caller how billing client setup ended or that its service disconnected.
 */
package com.zalrodor.client

interface BillingClientStateListener {
    fun onClientSetupFinished(state: ClientState)

    fun onClientServiceDisconnected()
}
