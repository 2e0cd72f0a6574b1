package com.zalrodor.provider

import com.quareto.standin.StandInServer
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.responses.HttpException
import com.zalrodor.provider.core.network.serialize
import com.zalrodor.provider.repository.AuthorityRepositoryImpl
import com.zalrodor.toolbox.SdkExceptionParser
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's network layer and a repository of the first commit against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class GatewayClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val requestUrl = "https://api.zalrodor.com/pg/v4/payment/request.json"

    @Before
    fun setUp() {
        StandInServer.start()
        ZalroDorCoreProvider.weakReference = WeakReference(context)
    }

    private fun request(merchantId: String) = mapOf(
        "merchant_id" to merchantId, "amount" to 5000L, "description" to "pack", "callback_url" to "https://shop.example/")

    @Test
    fun answerIsUnwrappedAndAnErrorIsReadIntoItsMessage() = runBlocking {
        val ok = HttpClient().asPost(requestUrl, request("m".repeat(36)))
        assertEquals(36, ok.serialize().asJsonObject["authority"].asString.length)

        val error = runCatching { HttpClient().asPost(requestUrl, request("short")) }.exceptionOrNull() as HttpException
        assertEquals(400, error.code)
        val parser = SdkExceptionParser().parse(error)
        assertEquals("ValidationException", parser.type)
        assertEquals(context.getString(R.string.zp_sdk_error_MerchantIdInvalid), parser.zalroDorLocalMessage)
    }

    @Test
    fun checkoutOfADirectPurchaseGivesTheAuthorityAndItsMethods() = runBlocking {
        val purchase = Purchase.newBuilder()
            .asPaymentRequest("0".repeat(36), 279999, "https://shop.example/", "35000 credit").build()

        val info = AuthorityRepositoryImpl().checkout(purchase)

        assertEquals(36, info.authority.length)
        assertEquals(279999L, info.amount)
        assertEquals("35000 credit", info.description)
        assertEquals("Merchant 00000000", info.merchantInfo?.name)
        // the unavailable USSD method is hidden; the card method carries the authority
        assertEquals(listOf("shetab"), info.paymentMethods?.map { it.provider })
        assertEquals(info.authority, info.paymentMethods!!.first().authority)
        assert(info.remainingTime > 0)
    }
}
