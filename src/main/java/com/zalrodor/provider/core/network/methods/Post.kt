/*
 * Sends a JSON POST by reusing the base request's URL and headers, then replacing the verb and
 * body.
 */
package com.zalrodor.provider.core.network.methods

import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class Post(URL: String, val body: String) : Method(URL) {
    override fun build(): Request {
        val request = super.build()

        // The body string is sent as is, with UTF-8 JSON as its media type.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)
        return request.newBuilder()
            .method(getMethod(), requestBody)
            .build()
    }
}
