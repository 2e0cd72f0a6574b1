/*
 * Deprecated callback-based loader: enqueue picks a POST when getBody returns text and a GET
 * otherwise, adds headers and Authorization, and hands itself to an HttpClient as its callback.
 * Replies come back through onSuccess, onFailure or onException, which deserialize the result or
 * wrap the error and pass it on to the caller's RepositoryCallback.
 */
package com.zalrodor.provider.core.repository

import android.content.Context
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.HttpClientCallback
import com.zalrodor.provider.core.network.methods.Get
import com.zalrodor.provider.core.network.methods.Method
import com.zalrodor.provider.core.network.methods.Post
import org.json.JSONObject

@Deprecated("Repository class is Deprecated")
abstract class Repository<T>(var context: Context, var URL: String) : HttpClientCallback {
    open fun getBody(): String? = null

    open fun getHeader(): HashMap<String, String> = HashMap()

    open fun getAuthorization(): String? = null

    lateinit var callback: RepositoryCallback<T>

    abstract fun getDeserialize(body: String): T


    private lateinit var httpClient: HttpClient

    override fun onException(ex: Exception) {
        ex.printStackTrace()
        // Wraps the cause in a default ZException, so callers get the same exception type as for
        // HTTP failures.
        callback.onFailure(ZException().apply { initCause(ex) })
    }

    override fun onFailure(code: Int, body: String) {
        callback.onFailure(ZException.buildThrowable(body))
    }

    override fun onSuccess(code: Int, body: String) {
        val json = JSONObject(body)
        // Unwrap the "data" envelope when the response has one
        val data = if (json.has("data")) json.getJSONObject("data") else json
        val result = getDeserialize(data.toString())
        callback.onResponse(result)
    }

    open fun enqueue(callback: RepositoryCallback<T>) {
        val method: Method = getBody()?.let { Post(URL, it) } ?: Get(URL)
        method.header = getHeader()
        // Added only when getAuthorization is non-null, and it replaces any Authorization entry
        // from getHeader.
        getAuthorization()?.let { method.header?.put("Authorization", it) }

        // Set before the request starts, so the response callbacks find it initialized.
        this.callback = callback
        httpClient = HttpClient(context, method)
        httpClient.get(this)
    }

}
