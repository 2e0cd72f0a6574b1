package com.zalrodor.toolbox

import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Waits for the gateway to report the receipt of a tracing key, by asking it once a second, and
 * hands the receipt JSON on once: listener(socket, event, data).
 */
class Socket(private val trackKey: String) {
    private var job: Job? = null

    fun connect(listener: (Socket, String, String?) -> Unit) {
        job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                // The gateway answers 404 until it has a receipt for the key.
                val receipt = runCatching { HttpClient().asGet(RECEIPT_URL.format(trackKey)).asRaw() }.getOrNull()
                if (receipt != null && isActive) {
                    listener(this@Socket, EVENT_RECEIPT, receipt)
                    close()
                }
                delay(POLL_INTERVAL)
            }
        }
    }

    fun close() {
        job?.cancel()
    }

    private companion object {
        const val RECEIPT_URL = "https://next.paygate.example/pg/v4/receipt/%s.json"
        const val EVENT_RECEIPT = "receipt"
        const val POLL_INTERVAL = 1000L
    }
}
