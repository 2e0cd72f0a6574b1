/*
 * Runs a purchase checkout inside a bottom sheet and swaps child fragments as results arrive.
 * onCreateView reads the purchase, invoice flag and contract from the arguments, shows the
 * progress, then registers observers on the view model. A successful checkout puts a fragment
 * chosen by the result's "type" into the payment container and may auto-select a default payment
 * method. Selector events replace that fragment with a provider fragment. Header events create or
 * refresh the header. A tracking result shows a receipt or finishes the activity. Failures go
 * through onException, and destroying the sheet also finishes the host activity.
 */
package com.zalrodor.provider.view.bottomSheets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.contract.Contract
import com.zalrodor.provider.R
import com.zalrodor.provider.core.model.toDeserialize
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.provider.view.fragments.PaymentHeaderFragment
import com.zalrodor.provider.view.fragments.ReceiptFragment
import com.zalrodor.provider.viewModel.MasterBottomSheetViewModel
import com.zalrodor.toolbox.SdkExceptionParser
import com.zalrodor.toolbox.beginTransactionAndCommit

class MasterBottomSheet : BaseBottomSheet() {

    private var viewModel: MasterBottomSheetViewModel? = null

    companion object {
        const val EXTRA_DEFAULT_PAYMENT_METHOD = "EXTRA_DEFAULT_PAYMENT_METHOD"
    }


    override fun getLayout(viewGroup: ViewGroup?): Int {
        return R.layout.bottomsheet_master
    }


    override fun onCreateView(view: View) {
        // The purchase is required: missing arguments or a missing entry throw, and a value of
        // another type fails the cast.
        val purchase = (arguments?.getSerializable("EXTRA_PURCHASE_REQUEST")
                ?: throw NullPointerException("null cannot be cast to non-null type com.zalrodor.billing.purchase.Purchase")) as Purchase
        val isShowInvoice = arguments?.getBoolean("EXTRA_SHOW_INVOICE") ?: false
        // The safe cast leaves contract null when the entry is absent or of another type.
        val contract = arguments?.getSerializable("EXTRA_CONTRACT") as? Contract
        viewModel = ViewModelProvider(this)[MasterBottomSheetViewModel::class.java]


        // The progress stays visible until a checkout result, a tracking result or certain
        // exceptions hide it.
        fadeProgressVisible(true)
        checkout(purchase, contract)
        initTrackingPurchase(isShowInvoice)
        initPaymentMethodProviderSelector()
        initTimer()
    }

    override val forceDismiss get() = true

    private fun checkout(purchase: Purchase, contract: Contract?) {
        // Every result, success or failure, first hides the progress shown in onCreateView.
        viewModel?.checkoutPurchase(purchase, contract)?.observe(viewLifecycleOwner) { result ->
            fadeProgressVisible(false)
            result.exceptionOrNull().let {
                if (it == null) {
                    val bundle = result.getOrNull() as Bundle

                    // A bundle without "type" passes an empty string to the factory.
                    val type = bundle.getString("type") ?: ""
                    val fragment = FragmentPurchaseAbstractFactory.get(type)
                    // The fragment receives the whole checkout bundle as its arguments.
                    fragment.arguments = bundle

                    childFragmentManager.beginTransactionAndCommit(
                        R.id.payment_container,
                        fragment
                    )

                    // This runs only after the checkout fragment is committed, so a default
                    // provider is requested only once checkout data exists.
                    invokeDefaultPaymentMethodProviderSelector(bundle)
                } else {
                    onException(it)
                }
            }
        }

        // The first header event adds a PaymentHeaderFragment with the bundle; if one is found by
        // its tag, later events only pass the new authority to it.
        viewModel?.headerDetailsEvent?.observe(viewLifecycleOwner) { bundle ->
            val headerFragment =
                childFragmentManager.findFragmentByTag("PaymentHeaderFragment")

            if (headerFragment != null)
                (headerFragment as PaymentHeaderFragment).invalidateAuthority(
                    bundle.getString("EXTRA_AUTHORITY")
                )
            else
                childFragmentManager.beginTransactionAndCommit(
                    R.id.header_container,
                    PaymentHeaderFragment().also {
                        it.arguments = bundle
                    }
                )

        }

    }

    /**
     * This method is called after [checkout] method.
     * If happened a default payment method provider,
     * we should [invokeDefaultPaymentMethodProviderSelector] after receiving information about the checkout.
     * And immediately check the payment methods whether the default payment method provider is allowed or not.
     */
    private fun invokeDefaultPaymentMethodProviderSelector(
        bundle: Bundle
    ) {
        // A missing string or a failed deserialization gives null, and then nothing is selected.
        val paymentMethods = bundle.getString("EXTRA_SERIALIZED_OBJECT")?.run {
            toDeserialize(this, AuthorityInfo::class.java)?.paymentMethods
        }
        val defaultProvider = bundle.getString(EXTRA_DEFAULT_PAYMENT_METHOD)

        if (paymentMethods != null) {
            // The first method matching both provider and availability wins; for example, with
            // methods [X unavailable, X available] and default X, the second is chosen.
            paymentMethods.firstOrNull { it.provider == defaultProvider && it.isAvailable() }
                .let {
                    if (it == null)
                        return@invokeDefaultPaymentMethodProviderSelector
                    else
                        viewModel?.callDefaultPaymentMethodSelector(it)
                }

        }
    }

    private fun initPaymentMethodProviderSelector() {
        viewModel?.paymentMethodSelectorEvent?.observe(viewLifecycleOwner) {
            // The serialized method is written into this sheet's own arguments, which then go to
            // the provider fragment with the original purchase extras; if the arguments are null,
            // nothing is written and null is passed.
            val bundle = arguments

            bundle?.putString(
                "EXTRA_SERIALIZED_OBJECT",
                it.toSerialize()
            )

            val fragment =
                FragmentPaymentProviderAbstractFactory.get(it.provider, arguments)

            childFragmentManager.beginTransactionAndCommit(R.id.payment_container, fragment, true)
        }
    }

    private fun initTrackingPurchase(isShowInvoice: Boolean) {
        viewModel?.trackingResultPurchaseEvent?.observe(viewLifecycleOwner) { result ->
            result.exceptionOrNull().let {
                // A receipt ends the payment; a failure, such as an unpaid verification, goes to
                // onException.
                if (it == null) {
                    val receipt = result.getOrNull() as Receipt
                    // Only success hides the progress here; on failure, onException decides.
                    fadeProgressVisible(false)
                    if (isShowInvoice) {
                        childFragmentManager.beginTransactionAndCommit(
                            R.id.payment_container,
                            ReceiptFragment.newInstance(receipt),
                            false
                        )
                    } else {
                        // Without an invoice, a successful payment closes the host activity at
                        // once.
                        activity?.finish()
                    }
                } else onException(it)
            }
        }
    }

    private fun initTimer() {
        // This observes with the fragment itself as owner, and any emission dismisses the sheet.
        viewModel?.timerEvent?.observe(this) {
            dismissAllowingStateLoss()
        }
    }

    private fun onException(throwable: Throwable) {
        // Every exception shows its local message; NOKTransaction and OauthAccessDenied keep the
        // sheet open, TransactionInvalidSession dismisses it, and any other type finishes the host
        // activity.
        SdkExceptionParser().parse(throwable).let { exception ->
            Toast.makeText(context, exception.zalroDorLocalMessage, Toast.LENGTH_LONG).show()
            when (exception.type) {
                "NOKTransaction" -> fadeProgressVisible(false)
                "TransactionInvalidSession" -> dismissAllowingStateLoss()
                "OauthAccessDenied" -> fadeProgressVisible(false)
                else -> {
                    activity?.finish()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally saves no state.
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each destruction of the sheet, including dismissal by the timer or by onException, also
        // finishes the host activity.
        activity?.finish()
    }

    /**
     * Forwards activity results to the view model, which toggles the progress through the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results without data, and cancelled ones, are dropped, so the progress is not toggled
        // for them.
        if (intent == null || resultCode != Activity.RESULT_OK) return
        // After the check above, resultCode is always RESULT_OK here.
        viewModel?.onActivityResult(
            requestCode,
            resultCode,
            intent,
            { fadeProgressVisible(it) }
        )
    }
}
