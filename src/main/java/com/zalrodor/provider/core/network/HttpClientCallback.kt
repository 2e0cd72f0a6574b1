/*
 * Main-thread results of HttpClient's callback get: a transport error, a non-2xx answer, or a 2xx
 * answer.
 */
package com.zalrodor.provider.core.network

interface HttpClientCallback {
    fun onException(ex: Exception)

    fun onFailure(code: Int, body: String)

    fun onSuccess(code: Int, body: String)
}
