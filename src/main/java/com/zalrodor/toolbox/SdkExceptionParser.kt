/*
 * Turns a Throwable into a user-facing message and returns the same instance, so callers chain it
 * and then read getZalroDorLocalMessage, messages and type. An HttpException with code 302 keeps
 * its own message and is tagged NOKTransaction. Any other non-HTTP error passes its message
 * through. Remaining HTTP errors are parsed as JSON, and the first error message, or else the
 * error type, selects a string resource.
 */
package com.zalrodor.toolbox

import android.content.Context
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.network.responses.HttpException
import com.zalrodor.provider.core.repository.IExceptionParser
import com.zalrodor.provider.core.view.getIdentifierOfResource

class SdkExceptionParser : IExceptionParser {

    private var localizationMessage: String? = null
    var messages: Array<String>? = null
        private set
    var type: String? = null
        private set

    override fun getZalroDorLocalMessage(): String? {
        return localizationMessage
    }

    override fun parse(throwable: Throwable?): SdkExceptionParser {
        val context = ZalroDorCoreProvider.weakReference?.get()
        val defaultMessage = context?.getString(R.string.zp_sdk_error_unknown).toString()
        if (throwable is HttpException && throwable.code == 302)
            localizationMessage = (throwable.message ?: defaultMessage)
                .also { type = "NOKTransaction" }
        else if (throwable !is HttpException)
            localizationMessage = throwable?.message ?: defaultMessage
        else {
            // The body must be a JSON object whose meta object holds error_type; otherwise the
            // parsing throws out of parse.
            val jsonError = JsonParser.parseString(throwable.message)
                .asJsonObject["meta"].asJsonObject

            messages = jsonError.get("error_message")
                .let { if (it is JsonNull) null else it }
                ?.asJsonArray
                ?.map { it.asString }
                ?.toTypedArray()

            type = jsonError.asJsonObject["error_type"].asString

            // With messages null and type T, the key is T and the resource becomes zp_sdk_error_T;
            // with both null it becomes zp_sdk_error_null.
            val keyInCaseOfMessage = messages?.firstOrNull()
                .let { it ?: type }
                .toString()

            val resourceName =
                "zp_sdk_error_${keyInCaseOfMessage}"

            val identifier = getIdentifierOfResource(context!!, resourceName, "string")

            // An identifier of 0 means no such string resource exists, so the default text is
            // used.
            localizationMessage = if (identifier != 0) context.getString(identifier) else defaultMessage

        }
        return this
    }
}
