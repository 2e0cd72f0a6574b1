/*
 * Fetches the wallet list and transfer responses with HTTP GET. Each method gets a URL from the
 * injected Contract, builds a new HttpClient with this repository as its interceptor, and returns
 * the raw body.
 */
package com.zalrodor.contract.conectivity

import com.zalrodor.contract.Contract
import com.zalrodor.contract.IllegalPayloadException
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.repository.IRepository

/**
 * Requests are sent through this repository acting as their Interceptor.
 */
class ContractRepositoryImpl(private val contract: Contract) : IRepository {

    @Throws(IllegalPayloadException::class)
    suspend fun getWalletList(): String {
        // A null URL from the contract stops here with a NullPointerException, before any client
        // is built.
        val url = contract.walletList ?: throw NullPointerException("Contract injected is null.")

        val client = HttpClient()
        client.withInterceptor(this)
        return client
            .get(url)
            .asRaw()
    }

    @Throws(IllegalPayloadException::class)
    suspend fun transfer(index: Int, authority: String?): String {
        // index and authority go to the contract unchanged, and a null result ends the call the
        // same way as in getWalletList.
        val url = contract.transfer(index, authority) ?: throw NullPointerException("Contract injected is null.")

        val client = HttpClient()
        client.withInterceptor(this)
        return client
            .get(url)
            .asRaw()
    }
}
