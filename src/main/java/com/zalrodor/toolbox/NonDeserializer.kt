package com.zalrodor.toolbox

import com.zalrodor.provider.core.network.Deserializer

/**
 * Leaves the body as it is, for answers that are not JSON.
 */
class NonDeserializer : Deserializer {
    override fun deserialize(json: String?): String = json ?: ""
}
