/*
 * Parses a JSON object and returns its "data" member as JSON text if it has one, or else the whole
 * object.
 */
package com.zalrodor.provider.core.bases

import com.google.gson.JsonParser
import com.zalrodor.provider.core.network.Deserializer

class DefaultDeserializer : Deserializer {
    override fun deserialize(json: String?): String {
        // Null input becomes an empty object, so the result is {}, while input that is not an
        // object makes asJsonObject throw.
        val rootObject = JsonParser.parseString(json ?: "{}")
                .asJsonObject

        if (rootObject.has("data").not()) return rootObject.toString()

        return rootObject["data"].toString()
    }
}
