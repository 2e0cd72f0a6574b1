package com.zalrodor.provider.core.network

/**
 * Turns a successful response body into the text the caller reads with asRaw or serialize.
 */
interface Deserializer {
    fun deserialize(json: String?): String
}
