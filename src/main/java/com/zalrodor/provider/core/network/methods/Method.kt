/*
 * Holds a URL and optional headers and turns them into an OkHttp Request in build, while
 * subclasses change only the verb or body.
 */
package com.zalrodor.provider.core.network.methods

import okhttp3.Request

abstract class Method(var URL: String) {
    var header: HashMap<String, String>? = null

    /**
     * Upper-cases the simple class name, so Get gives "GET" and Post gives "POST".
     */
    open fun getMethod(): String {
        return this::class.java.simpleName.uppercase()
    }

    open fun build(): Request {
        val request = Request.Builder().also {
            it.url(URL)
        }

        header?.forEach {
            request.addHeader(it.key, it.value)
        }
        return request.build()
    }
}
