/*
 * Asks a coupon inquiry endpoint whether a code applies to a product, with this repository set as
 * the HTTP client's interceptor, and returns a SkuCoupon built from the JSON reply.
 */
package com.zalrodor.provider.repository

import com.zalrodor.billing.sku.SkuCoupon
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.serialize
import com.zalrodor.provider.core.repository.IRepository

internal class SkuCouponRepositoryImpl : IRepository {

    internal suspend fun validate(productId: String, code: String): SkuCoupon {
        val data = mapOf("product_id" to productId, "code" to code)
        val response = HttpClient().also { it.withInterceptor(this) }
            .asPost("https://zarinp.al/pg/v4/checkout/CouponInquiry.json", data)

        val serialized = response.serialize().getAsJsonObject()
        // Reads meta.discount_amount as a Long, while the code in the result is the caller's own
        // input rather than a value taken from the reply.
        return SkuCoupon(
            discount = serialized.getAsJsonObject("meta").getAsJsonPrimitive("discount_amount").asLong,
            code = code,
        )
    }
}
