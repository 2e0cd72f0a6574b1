/*
 * Outcomes of billing client setup, passed to onClientSetupFinished.
 */
package com.zalrodor.client

enum class ClientState {
    SERVICE_INITIALIZED,
    SERVICE_ALREADY_RUNNING,
    ERROR
}
