package com.zalrodor.provider.core.repository

import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.Interceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Each call builds a new HttpClient with this repository passed to withInterceptor.
 */
fun <T> IRepository.call(action: HttpClient.() -> T): T {
    return HttpClient().also {
        it.withInterceptor(this)
    }.let(action)
}

/**
 * A repository is the interceptor of the clients it builds; the defaults leave failures as they
 * are and run work on the IO dispatcher.
 */
interface IRepository : Interceptor {
    val repositoryScope: CoroutineScope get() = CoroutineScope(Dispatchers.IO)
}
