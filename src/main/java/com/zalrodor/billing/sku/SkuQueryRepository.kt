/*
 * Fetches a list of purchased SKUs by serializing the query parameters, posting them to a fixed
 * endpoint and parsing the JSON response with Gson. The caller gets a task right away, and
 * background work in the repository's scope later completes it with the parsed list or with the
 * exception that occurred.
 */
package com.zalrodor.billing.sku

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.provider.core.future.MutableTask
import com.zalrodor.provider.core.future.Task
import com.zalrodor.provider.core.future.TaskResult
import com.zalrodor.provider.core.network.HttpClient
import com.zalrodor.provider.core.network.asRaw
import com.zalrodor.provider.core.network.methods.Post
import com.zalrodor.provider.core.repository.IRepository
import kotlinx.coroutines.launch

/**
 * A repository for handling SKU queries.
 *
 * This repository is responsible for fetching information about purchased items based on a given SKU query.
 * It implements the [IRepository] interface.
 */
internal class SkuQueryRepository : IRepository {
    fun query(skuParams: SkuQueryParams): Task<TaskResult<List<SkuPurchased>>> {
        val body = skuParams.toSerialize()
        val request = Post("https://zarinp.al/pg/v4/checkout/PurchaseHistory.json", body)
        return MutableTask<TaskResult<List<SkuPurchased>>>().apply {
            // Runs asynchronously, so the task returned above may still be incomplete when the
            // caller receives it.
            repositoryScope.launch {
                try {
                    val response = HttpClient()
                        .apply { withInterceptor(this@SkuQueryRepository) }
                        .get(request)

                    // The anonymous TypeToken subclass keeps the generic List<SkuPurchased> type
                    // at runtime, which erasure would otherwise lose.
                    val type = object : TypeToken<List<SkuPurchased>>() {}.type
                    val purchasedList = GsonBuilder().create().fromJson<List<SkuPurchased>>(response.asRaw(), type)
                    invoke(Task.forSuccess(purchasedList))
                } catch (e: Exception) {
                    // Network and parsing failures alike end up in the task instead of being
                    // thrown to the caller.
                    invoke(Task.forException(e))
                }
            }
        }
    }
}
