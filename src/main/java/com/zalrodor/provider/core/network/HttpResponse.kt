package com.zalrodor.provider.core.network

import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * A 2xx response; body is already passed through the client's Deserializer.
 */
class HttpResponse(val code: Int, internal val body: String) {
    val isSuccessful: Boolean get() = code in 200..299
}

fun HttpResponse.asRaw(): String = body

fun HttpResponse.serialize(): JsonElement = JsonParser.parseString(body)
