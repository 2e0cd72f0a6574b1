package com.zalrodor.provider.core.network

/**
 * Sees every failure of an HttpClient call before it is thrown, and may replace it.
 */
interface Interceptor {
    fun throwable(oldThrowable: Throwable): Throwable = oldThrowable
}
