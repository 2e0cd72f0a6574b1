/*
 * Error type that Gson fills from a JSON error body, keeping its defaults when the body cannot be
 * parsed.
 */
package com.zalrodor.provider.core.repository

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

@Deprecated("Deprecated")
open class ZException : Exception() {
    val code: Int = -100

    @SerializedName("error_type")
    val type: String = "unknown"

    @SerializedName("error_message")
    private val errorMessage: String = "unknown error"
    override val message: String
        get() = errorMessage

    var localizationMessage: String = ""
        get() {
            // Falls back to message on the first read and keeps that value afterwards.
            if (field.isEmpty()) field = message
            return field
        }

    companion object {
        fun buildThrowable(body: String?): ZException {
            // A null, empty or non-JSON body yields type "unknown" and message "unknown error".
            if (body.isNullOrEmpty()) {
                return ZException()
            } else {
                val jsonObject = runCatching { JSONObject(body) }.getOrElse { return ZException() }
                // Error details may be nested under "meta"
                val meta =
                    if (jsonObject.has("meta")) jsonObject.getJSONObject("meta") else jsonObject

                // For example, {"meta":{"error_type":"auth","error_message":"bad token"}} gives
                // type "auth" and message "bad token".
                return GsonBuilder()
                    .create()
                    .fromJson(meta.toString(), ZException::class.java)
            }
        }
    }
}
