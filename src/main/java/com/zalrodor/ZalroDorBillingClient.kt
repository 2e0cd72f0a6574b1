package com.zalrodor

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.billing.sku.SkuQueryParams
import com.zalrodor.billing.sku.SkuQueryRepository
import com.zalrodor.client.BillingClientStateListener
import com.zalrodor.contract.Contract
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.future.FutureCompletionListener
import com.zalrodor.provider.core.future.MutableTask
import com.zalrodor.provider.core.future.TaskResult
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.toolbox.ListenerHolder
import java.lang.ref.WeakReference

/**
 * The app's entry to the payment sheet. Build one with newBuilder, then launchBillingFlow for
 * each purchase; the result reaches the FutureCompletionListener given there.
 */
class ZalroDorBillingClient private constructor(
    private val context: Context,
    private val showInvoice: Boolean,
    private val nightMode: Int,
    private val contract: Contract?
) {

    fun launchBillingFlow(purchase: Purchase, listener: FutureCompletionListener<Receipt>) {
        ListenerHolder.purchaseTask = MutableTask<TaskResult<Receipt>>().apply {
            addOnCompleteListener { listener.onComplete(it) }
        }
        val bundle = Bundle().apply {
            putSerializable(LauncherActivity.EXTRA_PURCHASE_REQUEST, purchase)
            putBoolean(LauncherActivity.EXTRA_SHOW_INVOICE, showInvoice)
            putInt(LauncherActivity.EXTRA_NIGHT_MODE, nightMode)
            contract?.let { putSerializable(LauncherActivity.EXTRA_CONTRACT, it) }
        }
        LauncherActivity.start(context, bundle)
    }

    /**
     * The paid purchases of a payment-link product, from the gateway's purchase history.
     */
    fun querySkuPurchased(params: SkuQueryParams) = SkuQueryRepository().query(params)

    class Builder internal constructor(private val context: Context) {
        private var showInvoice = false
        private var nightMode = AppCompatDelegate.MODE_NIGHT_NO
        private var listener: BillingClientStateListener? = null
        private var contract: Contract? = null

        /**
         * Shows the receipt in the sheet when the payment ends, instead of closing it.
         */
        fun enableShowInvoice(): Builder {
            showInvoice = true
            return this
        }

        fun setListener(listener: BillingClientStateListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * 1 light, 2 dark (AppCompatDelegate.MODE_NIGHT_NO / MODE_NIGHT_YES).
         */
        fun setNightMode(mode: Int): Builder {
            nightMode = mode
            return this
        }

        /**
         * Offers the merchant's wallet service among the payment methods.
         */
        fun setContract(contract: Contract): Builder {
            this.contract = contract
            return this
        }

        fun build(): ZalroDorBillingClient {
            ZalroDorCoreProvider.weakReference = WeakReference(context.applicationContext)
            ListenerHolder.billingClientStateListener = listener
            return ZalroDorBillingClient(context, showInvoice, nightMode, contract)
        }
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context)
    }
}
