/*
 * Runs the checkout flow of a payment bottom sheet and publishes each outcome as a one-shot
 * LiveData event. checkoutPurchase asks the repository for authority or SKU details, then posts
 * header extras and the checkout bundle; for direct and authority purchases it also opens a
 * tracking socket keyed by the tracing key and arms an expiry timer. Activity results route
 * gateway actions to verification, restart checkout when an SKU authority arrives, or post a
 * chosen payment provider. Receipts and failures go through notifyPurchaseResult to a LiveData and
 * the global purchase listener, and onCleared tears down the timer, socket and callback.
 */
package com.zalrodor.provider.viewModel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zalrodor.billing.purchase.AuthorityPurchase
import com.zalrodor.billing.purchase.DirectlyPurchase
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.billing.purchase.PurchaseType
import com.zalrodor.billing.purchase.SkuPurchase
import com.zalrodor.contract.Contract
import com.zalrodor.provider.core.bases.viewModel.ViewModel2
import com.zalrodor.provider.core.future.SingleLiveEvent
import com.zalrodor.provider.core.future.Task
import com.zalrodor.provider.core.model.Model
import com.zalrodor.provider.core.model.toBundle
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.provider.model.response.SkuInfo
import com.zalrodor.provider.repository.AuthorityRepositoryImpl
import com.zalrodor.provider.repository.ZalroDorVerificationRepositoryImpl
import com.zalrodor.toolbox.ListenerHolder
import com.zalrodor.toolbox.Socket
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class MasterBottomSheetViewModel : ViewModel2() {


    companion object {
        /**
         * These action strings are matched both in onActivityResult and in
         * VerificationAbstractFactory.verify to pick which gateway verification runs.
         */
        const val ACTION_MOBILE_PAYMENT_GATEWAY_IPG_RESULT =
            "com.zalrodor.provider.ipg.payment.result"
        const val ACTION_MOBILE_PAYMENT_GATEWAY_MPG_RESULT =
            "com.zalrodor.provider.mpg.payment.result"
        const val ACTION_MOBILE_PAYMENT_GATEWAY_CONTRACT_RESULT =
            "com.zalrodor.provider.contract.payment.result"
    }

    /**
     * Stored by checkoutPurchase so a later SKU authority result can restart checkout with the
     * same contract, and read by addContractProvider.
     */
    private var contract: Contract? = null
    private val repository = AuthorityRepositoryImpl()
    private val purchaseDetailsLiveData = SingleLiveEvent<Bundle>()
    private val trackingResultPurchaseLiveData = SingleLiveEvent<Result<Receipt>>()
    private val paymentMethodSelectorLiveData =
        SingleLiveEvent<AuthorityInfo.PaymentProvider>()
    private val checkoutPurchaseLiveData = SingleLiveEvent<Result<Bundle>>()
    /**
     * Set only in the SKU branch and never reset, so a later authority checkout started from
     * ACTION_SKU_AUTHORITY_RETRIEVED still reports the SKU purchase's type as the default payment
     * method.
     */
    private var defaultPurchaseType: PurchaseType? = null
    private val timerLiveData = SingleLiveEvent<Unit>()
    private var timerTask: TimerTask? = null
    private var socket: Socket? = null
    private var actionProgressingResult: ((Boolean) -> Unit)? = null


    /**
     * The result arrives asynchronously; every call returns the same LiveData instance, so
     * observers see whichever checkout posts last.
     */
    fun checkoutPurchase(purchase: Purchase, contract: Contract?): LiveData<Result<Bundle>> {
        viewModelScope.launch {
            repository.setupContract(contract)
            this@MasterBottomSheetViewModel.contract = contract
            try {
                val purchaseDetails =
                    when (purchase) {
                        is DirectlyPurchase, is AuthorityPurchase -> {
                            // Here checkout yields an AuthorityInfo; the contract menu is attached
                            // first, then tracking starts: a socket only when a tracing key
                            // exists, and a timer for the remaining time.
                            repository.checkout(purchase).also {
                                addContractProvider(it)
                                it.tracingKey?.let { key -> connectToSocket(key) }
                                startTimer(it.remainingTime)
                            }
                        }
                        is SkuPurchase -> {
                            defaultPurchaseType = purchase.type
                            repository.getSkuDetails(purchase)
                        }
                        else -> {
                            // Any other Purchase subtype is rejected here and reaches callers as a
                            // failure through the catch below.
                            throw IllegalStateException()
                        }
                    }
                // Header details are posted before the checkout result, so the header event is
                // queued first.
                wrapPurchaseInfo(purchaseDetails)
                // The bundle also carries the purchase class's simple name, such as "SkuPurchase",
                // under "type".
                val purchaseDetailsBundle = purchaseDetails.toBundle().apply {
                    putString("type", purchase::class.java.simpleName)
                    putString(
                        "EXTRA_DEFAULT_PAYMENT_METHOD",
                        (defaultPurchaseType ?: purchase.type).toName()
                    )
                }
                checkoutPurchaseLiveData.postValue(Result.success(purchaseDetailsBundle))
            } catch (e: Exception) {
                // Repository errors and the unsupported-type exception are both reported here
                // instead of escaping the coroutine.
                checkoutPurchaseLiveData.postValue(Result.failure(e))
            }
        }
        return checkoutPurchaseLiveData
    }


    /**
     * Builds header extras from either model: the amount comes from amount for AuthorityInfo and
     * from price for SkuInfo; any other Model posts an empty bundle.
     */
    private fun wrapPurchaseInfo(it: Model) {
        val bundle = Bundle()

        if (it is AuthorityInfo) {
            bundle.putLong("EXTRA_AMOUNT", it.amount)
            bundle.putString(
                "EXTRA_MERCHANT_NAME",
                it.merchantInfo?.name
            )
            bundle.putString(
                "EXTRA_MERCHANT_AVATAR",
                it.merchantInfo?.avatar
            )
            bundle.putString(
                "EXTRA_DESCRIPTION",
                it.description
            )
            bundle.putString(
                "EXTRA_AUTHORITY",
                it.authority
            )
        } else if (it is SkuInfo) {
            bundle.putLong("EXTRA_AMOUNT", it.price)
            bundle.putString(
                "EXTRA_SKU_ID",
                it.skuId
            )
            bundle.putString(
                "EXTRA_MERCHANT_NAME",
                it.merchant?.name
            )
            bundle.putString(
                "EXTRA_MERCHANT_AVATAR",
                it.merchant?.avatar
            )
            bundle.putString(
                "EXTRA_DESCRIPTION",
                it.description
            )
        }

        purchaseDetailsLiveData.postValue(bundle)


    }


    val headerDetailsEvent: LiveData<Bundle> get() = purchaseDetailsLiveData

    val trackingResultPurchaseEvent: LiveData<Result<Receipt>>
        get() = trackingResultPurchaseLiveData

    val paymentMethodSelectorEvent: LiveData<AuthorityInfo.PaymentProvider>
        get() = paymentMethodSelectorLiveData

    val timerEvent: LiveData<Unit> get() = timerLiveData

    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        action: ((Boolean) -> Unit)? = null
    ) {
        // The callback is replaced even when the intent is null, so a stale callback is dropped on
        // each result.
        actionProgressingResult = action
        intent ?: return

        when (intent.action) {
            ACTION_MOBILE_PAYMENT_GATEWAY_IPG_RESULT,
            ACTION_MOBILE_PAYMENT_GATEWAY_MPG_RESULT,
            ACTION_MOBILE_PAYMENT_GATEWAY_CONTRACT_RESULT -> {
                // The matched branch guarantees the action is non-null. verify only launches a
                // coroutine, so the callback below reports true before verification has finished.
                verify(intent.action!!, intent.data)
                actionProgressingResult?.invoke(true)
            }
            "ACTION_SKU_AUTHORITY_RETRIEVED" -> {
                // A missing or wrongly typed extra throws on the caller's thread, outside
                // checkoutPurchase's try block.
                checkoutPurchase(
                    intent.getSerializableExtra("EXTRA_PURCHASE_REQUEST") as Purchase,
                    contract
                )
            }
            "ACTION_PAYMENT_INVOKE" -> {
                invokePaymentMethodSelector(intent.extras)
            }
        }
    }

    private fun invokePaymentMethodSelector(bundle: Bundle?) {
        // A null bundle or absent extra leaves the selector event untouched.
        bundle?.getSerializable("EXTRA_PAYMENT_METHOD")?.let {
            callDefaultPaymentMethodSelector(
                it as AuthorityInfo.PaymentProvider
            )
        }
    }

    fun callDefaultPaymentMethodSelector(it: AuthorityInfo.PaymentProvider) {
        paymentMethodSelectorLiveData.postValue(it)
    }

    class VerificationAbstractFactory {
        companion object {

            /**
             * For MPG, id and token default to "0" and amount to 0 when the URI or a parameter is
             * missing; a non-numeric amount throws NumberFormatException. The contract branch
             * returns without verifying when the URI is null.
             */
            suspend fun verify(
                repository: ZalroDorVerificationRepositoryImpl,
                action: String,
                uri: Uri?
            ) {
                when (action) {
                    ACTION_MOBILE_PAYMENT_GATEWAY_IPG_RESULT -> repository.verifyIpg("", 0, "")
                    ACTION_MOBILE_PAYMENT_GATEWAY_MPG_RESULT -> repository.verifyMpg(
                        uri?.getQueryParameter("id") ?: "0",
                        uri?.getQueryParameter("token") ?: "0",
                        uri?.getQueryParameter("amount")?.toLong() ?: 0
                    )
                    ACTION_MOBILE_PAYMENT_GATEWAY_CONTRACT_RESULT -> repository.verifyContract(
                        uri ?: return
                    )
                }

            }

        }
    }

    /**
     * Repository return values are discarded; only a thrown error is published, as a failure
     * receipt result, while successful receipts arrive through the socket.
     */
    private fun verify(action: String, uri: Uri?) = viewModelScope.launch {
        try {
            VerificationAbstractFactory.verify(
                ZalroDorVerificationRepositoryImpl(),
                action,
                uri
            )
        } catch (t: Throwable) {
            notifyPurchaseResult(Result.failure(t))
        }
    }


    // Fires the timer event once the remaining time (in seconds) has elapsed
    private fun startTimer(remainingTime: Long = 15 * 60) {
        // Kept in a field so onCleared can cancel a pending expiry.
        timerTask = object : TimerTask() {
            override fun run() {
                timerLiveData.postValue(Unit)
            }
        }
        // remainingTime is in seconds: the default 900 becomes 900000 ms. The task runs on the
        // Timer's own thread, hence postValue.
        Timer().schedule(timerTask, remainingTime * 1000)
    }


    private fun connectToSocket(trackKey: String) {
        socket = Socket(trackKey)

        // Null payloads are ignored; the first receipt received is published and the socket is
        // closed, so later messages are not handled.
        socket?.connect { socket, _, data ->
            data ?: return@connect
            val receipt = Receipt().toDeserialize(data.toString()) as Receipt
            notifyPurchaseResult(
                Result.success(receipt)
            )
            socket.close()
        }

    }


    /**
     * The LiveData sees every result; a successful receipt whose status is not "OK" reaches only
     * the LiveData, since neither listener branch fires.
     */
    internal fun notifyPurchaseResult(result: Result<Receipt>) {
        trackingResultPurchaseLiveData.postValue(result)
        // The global purchase listener gets a paid receipt (status OK) as a success and a failure
        // as a failure.
        if (result.getOrNull()?.status == "OK") {
            ListenerHolder.purchaseTask?.invoke(
                Task.forSuccess(
                    result.getOrNull()
                )
            )
        } else result.exceptionOrNull()?.let { ListenerHolder.purchaseTask?.invoke(Task.forException(it)) }
    }


    /**
     * Does nothing unless a contract was supplied and the authority carries extra data; the
     * contract's menu is then handed to the AuthorityInfo.
     */
    private fun addContractProvider(it: AuthorityInfo) {
        if (contract == null) return
        if (it.extraData == null) return
        val menu = contract!!.menu
        it.createContractProvider(menu)
    }


    /**
     * Cancels the pending timer task, closes the tracking socket and drops the activity callback
     * so none of them outlives the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        timerTask?.cancel()
        socket?.close()
        actionProgressingResult = null
    }

}
