package com.zalrodor.provider

import com.quareto.standin.StandInServer
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.responses.HttpException
import com.zalrodor.provider.core.network.serialize
import com.zalrodor.toolbox.SdkExceptionParser
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's network layer against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class GatewayClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val requestUrl = "https://api.zalrodor.com/pg/v4/payment/request.json"

    @Before
    fun setUp() {
        StandInServer.start()
        // The provider reads its context through this weak reference, set here before any request
        // is made.
        ZalroDorCoreProvider.weakReference = WeakReference(context)
    }

    /**
     * Builds the request body; between the valid and the invalid request only the merchant id
     * changes.
     */
    private fun request(merchantId: String) = mapOf(
        "merchant_id" to merchantId, "amount" to 5000L, "description" to "pack", "callback_url" to "https://shop.example/")

    @Test
    fun answerIsUnwrappedAndAnErrorIsReadIntoItsMessage() = runBlocking {
        // A 36-character merchant id is accepted, and serialize exposes the answer's authority,
        // also 36 characters.
        val ok = HttpClient().asPost(requestUrl, request("m".repeat(36)))
        assertEquals(36, ok.serialize().asJsonObject["authority"].asString.length)

        // The five-character id is refused. The cast fails if asPost threw something other than
        // HttpException, or nothing at all.
        val error = runCatching { HttpClient().asPost(requestUrl, request("short")) }.exceptionOrNull() as HttpException
        assertEquals(400, error.code)
        // The parser maps the error body to its type and to the matching string resource.
        val parser = SdkExceptionParser().parse(error)
        assertEquals("ValidationException", parser.type)
        assertEquals(context.getString(R.string.zp_sdk_error_MerchantIdInvalid), parser.zalroDorLocalMessage)
        // an empty error_message list falls back to the error_type's message
        val empty = HttpException(404, """{"meta":{"error_type":"TransactionInvalidSession","error_message":[]}}""")
        assertEquals(context.getString(R.string.zp_sdk_error_TransactionInvalidSession), SdkExceptionParser().parse(empty).zalroDorLocalMessage)
    }
}
