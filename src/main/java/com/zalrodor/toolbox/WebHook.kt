/*
 * Sends a GET to a callback URL and prints whether it succeeded, failed or threw. runCatching
 * turns any exception from the request into the printed message, and call returns nothing.
 */
package com.zalrodor.toolbox

import android.net.Uri
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.methods.Get

class WebHook {
    companion object {
        suspend fun call(url: Uri) {
            val message = kotlin.runCatching {
                HttpClient()
                    .withDeserializer(NonDeserializer())
                    .get(Get(url.toString())).isSuccessful
                    .ternary("success", "failure")
            }.getOrElse {
                "failed cause by exception ${it.message}"
            }
            ("Callback Url has been call $message.")
                .also {
                    println(it)
                }
        }
    }

}
