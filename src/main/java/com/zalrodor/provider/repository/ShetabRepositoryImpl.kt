/*
 * Fetches card payment information for an authority. The body holds the card id, a force flag and
 * the authority, and the app fingerprint and package name go in as headers. The reply is parsed
 * into a ShetabResponse and stamped with the authority. Request errors also report ERROR to the
 * client state listener.
 */
package com.zalrodor.provider.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.client.ClientState
import com.zalrodor.provider.API
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.repository.IRepository
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.toolbox.ListenerHolder

class ShetabRepositoryImpl : IRepository {

    /**
     * The listener is told ERROR first. The returned throwable then comes from the interface's
     * default implementation, not the original one passed straight back.
     */
    override fun throwable(oldThrowable: Throwable): Throwable {
        ListenerHolder.billingClientStateListener?.onClientSetupFinished(
            ClientState.ERROR
        )
        return super.throwable(oldThrowable)
    }

    /**
     * packageName defaults to the package of the context held weakly by the core provider. If that
     * reference is unset or cleared, it becomes an empty string.
     */
    suspend fun getPaymentInfo(
        authority: String,
        fingerprint: String,
        packageName: String =  ZalroDorCoreProvider.weakReference?.get()?.packageName.orEmpty(),
        entityId: String = "NEW",
        forceGet: Boolean = true
    ): ShetabResponse {
        val body = mutableMapOf<String, Any>()
        body["card_id"] = entityId
        body["force_get"] = forceGet
        body["authority"] = authority
        val headers = hashMapOf<String, String>().apply {
            set("app-fingerprint", fingerprint)
            set("app-package", packageName)
        }
        val response = HttpClient().apply {
            withInterceptor(this@ShetabRepositoryImpl)
        }.asPost(
            API.ZalroDor.PAY_VIA_CARD.invoke(), body, headers
        )

        val shetabResponse = GsonBuilder().create().fromJson<ShetabResponse>(
            response.asRaw(),
            object : TypeToken<ShetabResponse>() {}.type
        )
        // The authority is set from the argument after parsing, so the result always carries the
        // requested authority.
        shetabResponse.authority = authority
        return shetabResponse
    }
}
