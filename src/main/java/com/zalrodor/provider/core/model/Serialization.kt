/*
 * Gson helpers that put a model into a Bundle and turn JSON into objects and back; the extension
 * forms call the top-level ones.
 */
package com.zalrodor.provider.core.model

import android.os.Bundle
import com.google.gson.GsonBuilder

/**
 * The model's JSON under EXTRA_SERIALIZED_OBJECT.
 */
fun Model.toBundle(): Bundle = Bundle().also {
    it.putString("EXTRA_SERIALIZED_OBJECT", toSerialize())
}

fun <T> toDeserialize(json: String, clazz: Class<T>): T = GsonBuilder().create().fromJson(json, clazz)

/**
 * Renamed on the JVM because this extension and the top-level function would otherwise have the
 * same signature there.
 */
@JvmName("deserialize")
fun <T> String.toDeserialize(clazz: Class<T>): T = toDeserialize(this, clazz)

fun toSerialize(obj: Any?): String = GsonBuilder().create().toJson(obj)

@JvmName("serialize")
fun Any?.toSerialize(): String = toSerialize(this)
