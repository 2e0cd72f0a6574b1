package com.zalrodor.provider.core.model

import com.google.gson.GsonBuilder

/**
 * Base of the SDK's data classes: JSON in and out with Gson.
 */
open class Model {
    open fun toSerialize(): String = GsonBuilder().create().toJson(this)

    /**
     * Reads json into a new object of this object's class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> toDeserialize(json: String): T = GsonBuilder().create().fromJson(json, this.javaClass) as T
}
