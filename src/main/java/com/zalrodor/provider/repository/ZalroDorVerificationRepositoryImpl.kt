/*
 * Verifies payments by posting their details to remote endpoints and deserializing the raw JSON
 * reply into a Receipt with Gson. Each call builds a fresh HttpClient and registers this
 * repository as its interceptor. The throwable override reports an error state to the billing
 * client state listener.
 */
package com.zalrodor.provider.repository

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.client.ClientState
import com.zalrodor.provider.API
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.repository.IRepository
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.toolbox.ListenerHolder

class ZalroDorVerificationRepositoryImpl : IRepository {

    @SuppressWarnings("UNUSED")
    suspend fun verifyContract(url: Uri) {
        val result = HttpClient().also { it.withInterceptor(this) }.asGet(url.toString())
        println("$result")
        return Unit
    }

    /**
     * Verifies a gateway payment by merchant id, amount and authority, and maps the whole reply
     * body onto a Receipt.
     */
    suspend fun verifyIpg(merchantId: String, amount: Long, authority: String): Receipt {
        val data = mapOf("merchant_id" to merchantId, "amount" to amount, "authority" to authority)
        val result = HttpClient().also { it.withInterceptor(this) }
            .asPost("https://api.zalrodor.com/pg/v4/payment/verify.json", data).asRaw()

        return GsonBuilder()
            .create()
            .fromJson(result, object : TypeToken<Receipt>() {}.type)
    }

    suspend fun verifyMpg(id: String, token: String, amount: Long): Receipt {
        // The status field is always sent as OK, and the URL comes from
        // API.ZalroDor.SHETAB_VERIFICATION().
        val data = mapOf("session_id" to id, "token" to token, "amount" to amount, "status" to "OK")
        val result = HttpClient().also { it.withInterceptor(this) }
            .asPost(API.ZalroDor.SHETAB_VERIFICATION(), data).asRaw()

        return GsonBuilder()
            .create()
            .fromJson(result, object : TypeToken<Receipt>() {}.type)
    }

    /**
     * When no listener is registered, nothing is notified; either way, the result of the
     * IRepository default is returned.
     */
    override fun throwable(oldThrowable: Throwable): Throwable {
        ListenerHolder.billingClientStateListener?.onClientSetupFinished(ClientState.ERROR)
        return super.throwable(oldThrowable)
    }
}
