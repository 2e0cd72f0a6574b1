/*
 * Resolves a purchase into payment details. checkout sends an AuthorityPurchase straight to the
 * authority checkout request. A DirectlyPurchase first creates an authority with a POST, then
 * takes the same checkout path. The parsed AuthorityInfo gets the authority copied onto it and
 * onto each of its payment methods. If setupContract was called with a non-null contract
 * beforehand, a second request fetches contract parameters into extraData. Each request uses a new
 * HttpClient with this repository as its interceptor. The SKU methods are separate calls that use
 * the same client setup.
 */
package com.zalrodor.provider.repository

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.billing.purchase.AuthorityPurchase
import com.zalrodor.billing.purchase.DirectlyPurchase
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.billing.purchase.SkuPurchase
import com.zalrodor.client.ClientState
import com.zalrodor.contract.Contract
import com.zalrodor.contract.ZalroDorMiddlewareTokenAuthorityDeserializer
import com.zalrodor.provider.API
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.network.serialize
import com.zalrodor.provider.core.repository.IRepository
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.SkuInfo
import com.zalrodor.toolbox.ListenerHolder

class AuthorityRepositoryImpl : IRepository {

    /**
     * Set only through setupContract. While it is null, checkoutAuthority skips the contract
     * request entirely.
     */
    private var contract: Contract? = null

    /**
     * Called through withInterceptor for each request this class makes. It notifies any registered
     * client state listener with ERROR and returns the same throwable unchanged.
     */
    override fun throwable(oldThrowable: Throwable): Throwable {
        ListenerHolder.billingClientStateListener?.onClientSetupFinished(
            ClientState.ERROR
        )
        return oldThrowable
    }


    fun setupContract(contract: Contract?) {
        this.contract = contract
    }

    private fun hasContract(): Boolean {
        return contract != null
    }


    /**
     * Any other Purchase type, SkuPurchase included, is rejected with IllegalArgumentException.
     */
    suspend fun checkout(purchase: Purchase): AuthorityInfo {
        return when (purchase) {
            is AuthorityPurchase -> {
                checkoutAuthority(purchase)
            }
            is DirectlyPurchase -> {
                getAuthorityNewPg(purchase)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }


    private suspend fun checkoutAuthority(purchase: AuthorityPurchase): AuthorityInfo {
        return checkoutAuthority(purchase.authority)
    }

    private suspend fun checkoutAuthority(authority: String): AuthorityInfo {
        val response = HttpClient().apply {
            withInterceptor(this@AuthorityRepositoryImpl)
        }.asGet(API.ZalroDor.AUTHORITY_CHECKOUT.invoke(authority))


        val billingInfo = GsonBuilder().create().fromJson<AuthorityInfo>(
            response.asRaw(),
            object : TypeToken<AuthorityInfo>() {}.type
        )

        // The authority comes from the argument and is written after parsing, so the result and
        // every payment method carry the authority that was checked out.
        billingInfo.authority = authority
        billingInfo.paymentMethods?.forEach { it.authority = authority }
        HttpClient().apply {
            withInterceptor(this@AuthorityRepositoryImpl)
        }.apply {
            // With no contract, return@apply exits only this apply block, so the method still
            // returns billingInfo, just without contract parameters.
            when {
                hasContract().not() -> {
                    return@apply
                }
            }
            // A failure while requesting or parsing the contract parameters is caught here, so
            // billingInfo.extraData keeps whatever value deserialization gave it.
            kotlin.runCatching {
                val contractResponse = this
                    .withDeserializer(ZalroDorMiddlewareTokenAuthorityDeserializer())
                    .asGet(
                        API.Contract.START_PAY_LOCALIZATION_CONTRACT.invoke(
                            billingInfo.authority
                        )
                    )
                val params = GsonBuilder().create().fromJson<Contract.Params>(
                    contractResponse.asRaw(),
                    object : TypeToken<Contract.Params>() {}.type
                )
                billingInfo.extraData = params
                params
            }.onFailure {
                /** When the contract request fails, the error is only printed */
                kotlin.runCatching {
                    val error =
                        IllegalAccessException("Your contract ${contract?.javaClass?.simpleName} and Merchant Id doesn't access to pay,\nPlease contact with ZalroDor Support.")
                    println(error.message)
                    throw error
                }
            }
        }

        return billingInfo
    }

    /**
     * Posts the serialized purchase, reads the authority field from the JSON reply and then runs
     * the same checkout used for an AuthorityPurchase.
     */
    private suspend fun getAuthorityNewPg(purchase: DirectlyPurchase): AuthorityInfo {
        val response = HttpClient().apply {
            withInterceptor(this@AuthorityRepositoryImpl)
        }.asPost("https://api.zalrodor.com/pg/v4/payment/request.json", purchase.toSerialize())
        val authorityId = response.serialize().asJsonObject.get("authority").asString
        return checkoutAuthority(authorityId)
    }

    suspend fun getSkuDetails(
        purchase: SkuPurchase
    ): SkuInfo {

        val response = HttpClient().apply {
            withInterceptor(this@AuthorityRepositoryImpl)
        }.asGet(API.Sku.SKU_DETAILS.invoke(purchase.productId))

        val skuInfo = GsonBuilder().create().fromJson<SkuInfo>(
            response.asRaw(),
            object : TypeToken<SkuInfo>() {}.type
        )
        // skuId is taken from the requested productId, not from the response body.
        skuInfo.skuId = purchase.productId
        return skuInfo
    }

    suspend fun getSkuAuthority(
        id: String,
        name: String?,
        mobile: String?,
        email: String?,
        description: String?,
        coupon: String? = null
    ): String {
        // name, email, mobile and description go through toString, while coupon is stored as
        // given, so a missing coupon stays null in the body.
        val body = mutableMapOf<String, String?>()
        body["name"] = name.toString()
        body["email"] = email.toString()
        body["mobile"] = mobile.toString()
        body["description"] = description.toString()
        body["coupon"] = coupon
        val response = HttpClient().apply {
            withInterceptor(this@AuthorityRepositoryImpl)
        }.asPost(API.Sku.SKU_AUTHORITY.invoke(id), body)

        // Only the authority field of the JSON reply is returned; the rest of the response is
        // dropped.
        return response.serialize().asJsonObject.get("authority").asString
    }

}
