/*
 * Runs the SDK's HTTP requests in two ways. The suspend calls block on the IO dispatcher, pass the
 * body through the Deserializer, and throw on non-2xx or any failure after the Interceptor has
 * seen it. The callback get instead enqueues the constructor's method and posts the raw body to
 * the main thread, with neither hook applied. withInterceptor and withDeserializer change this
 * instance and affect only calls made after them; the OkHttpClient is shared by every instance.
 */
package com.zalrodor.provider.core.network

import android.content.Context
import android.os.Handler
import com.google.gson.GsonBuilder
import com.zalrodor.provider.core.bases.DefaultDeserializer
import com.zalrodor.provider.core.network.methods.Get
import com.zalrodor.provider.core.network.methods.Method
import com.zalrodor.provider.core.network.methods.Post
import com.zalrodor.provider.core.network.responses.HttpException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * OkHttp calls for the SDK. A response outside 2xx becomes an HttpException; every failure passes
 * through the interceptor before it is thrown. Redirects are not followed, so a 302 reaches the
 * caller as HttpException(302).
 */
class HttpClient() {
    private var interceptor: Interceptor = object : Interceptor {}
    private var deserializer: Deserializer = DefaultDeserializer()
    private var context: Context? = null
    private var method: Method? = null

    /**
     * Only the callback get needs this constructor; with the no-argument one, its context!! and
     * method!! throw.
     */
    constructor(context: Context, method: Method) : this() {
        this.context = context
        this.method = method
    }

    fun withInterceptor(interceptor: Interceptor): HttpClient {
        this.interceptor = interceptor
        return this
    }

    fun withDeserializer(deserializer: Deserializer): HttpClient {
        this.deserializer = deserializer
        return this
    }

    suspend fun asGet(url: String): HttpResponse = get(Get(url))

    suspend fun asPost(url: String, body: String): HttpResponse = get(Post(url, body))

    /**
     * The map is sent as a JSON object.
     */
    suspend fun asPost(url: String, body: Map<String, Any?>, headers: Map<String, String> = emptyMap()): HttpResponse =
        get(Post(url, GsonBuilder().create().toJson(body)).also { it.header = HashMap(headers) })

    suspend fun get(url: String): HttpResponse = asGet(url)

    /**
     * execute blocks, so the call is moved to the IO dispatcher.
     */
    suspend fun get(method: Method): HttpResponse = withContext(Dispatchers.IO) {
        try {
            client.newCall(method.build()).execute().use { response ->
                val body = response.body()?.string()
                // The body is read first so that a failure carries it as the HttpException
                // message, e.g. a 400 with its error JSON.
                if (!response.isSuccessful) throw HttpException(response.code(), body)
                HttpResponse(response.code(), deserializer.deserialize(body))
            }
        } catch (e: Throwable) {
            // Covers HttpException, network errors and deserializer errors alike.
            throw interceptor.throwable(e)
        }
    }

    /**
     * Sends the method given to the constructor; the callback runs on the context's main thread
     * with the raw body.
     */
    fun get(callback: HttpClientCallback) {
        val handler = Handler(context!!.mainLooper)
        client.newCall(method!!.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callback.onException(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                // Read and closed on OkHttp's thread; only the text is handed to the main thread.
                val body = response.use { it.body()?.string().orEmpty() }
                handler.post {
                    // A non-2xx answer, e.g. a 302, goes to onFailure; onException gets only
                    // transport errors.
                    if (response.isSuccessful) callback.onSuccess(code, body) else callback.onFailure(code, body)
                }
            }
        })
    }

    private companion object {
        /**
         * Built once on first use and shared, so all instances share its connection pool.
         */
        val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
        }
    }
}
