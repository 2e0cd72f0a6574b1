/*
 * Reshapes the gateway's contract answer: the two fields under data are copied into a new object,
 * under the names Contract.Params uses.
 */
package com.zalrodor.contract

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalrodor.provider.core.network.Deserializer

/**
 * Reads the gateway's contract answer {"data":{"authority":..,"callback_url":..}} into
 * Contract.Params JSON.
 */
class ZalroDorMiddlewareTokenAuthorityDeserializer : Deserializer {
    override fun deserialize(json: String?): String {
        // A null body is read as an empty object, which has no data and so throws.
        val data = JsonParser.parseString(json ?: "{}").asJsonObject.getAsJsonObject("data")
            ?: throw IllegalPayloadException("No contract data.")
        return JsonObject().apply {
            add("authority", data["authority"])
            add("callback", data["callback_url"])
        }.toString()
    }
}
