package com.zalrodor.provider.core.repository

import com.zalrodor.provider.core.network.HttpClient

/**
 * Each call builds a new HttpClient with this repository passed to withInterceptor.
 */
fun <T> IRepository.call(action: HttpClient.() -> T): T {
    return HttpClient().also {
        it.withInterceptor(this)
    }.let(action)
}
