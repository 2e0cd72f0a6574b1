package com.zalrodor.toolbox

import com.zalrodor.client.BillingClientStateListener
import com.zalrodor.provider.core.future.MutableTask
import com.zalrodor.provider.core.future.TaskResult
import com.zalrodor.provider.model.response.Receipt

/**
 * The caller's listeners for the running billing flow, set by the billing client.
 */
object ListenerHolder {
    var billingClientStateListener: BillingClientStateListener? = null
    var purchaseTask: MutableTask<TaskResult<Receipt>>? = null
}
