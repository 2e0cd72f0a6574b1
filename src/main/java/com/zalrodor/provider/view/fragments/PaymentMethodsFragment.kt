/*
 * Lists the checkout's payment methods, read from the serialized AuthorityInfo in its arguments; a
 * tap on an available one is sent to the parent sheet through setResult, as an intent carrying the
 * method.
 */
package com.zalrodor.provider.view.fragments

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.model.toDeserialize
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.view.adapters.OnClickItemListener
import com.zalrodor.provider.view.adapters.PaymentMethodAdapter

/**
 * The checkout's payment methods; the one tapped goes to the sheet as ACTION_PAYMENT_INVOKE.
 */
class PaymentMethodsFragment : BaseFragment() {

    override fun getLayout(viewGroup: ViewGroup): Int = R.layout.fragment_payment_methods

    override fun onCreateView(view: View) {
        // A missing extra gives null, and the list is then empty.
        val info = arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.toDeserialize(AuthorityInfo::class.java)
        // Each onCreateView builds a new adapter from the current arguments.
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter =
            PaymentMethodAdapter(info?.paymentMethods.orEmpty()).apply {
                onClickItemListener = object : OnClickItemListener<AuthorityInfo.PaymentProvider> {
                    override fun onClick(item: AuthorityInfo.PaymentProvider, view: View, position: Int) {
                        // An unavailable method cannot be paid with.
                        if (!item.isAvailable()) return
                        // Reaches the parent's onActivityResult with RESULT_OK; without a parent
                        // fragment the tap is lost.
                        setResult(this@PaymentMethodsFragment,
                            Intent(ACTION_PAYMENT_INVOKE).putExtra(EXTRA_PAYMENT_METHOD, item))
                    }
                }
            }
    }

    companion object {
        /**
         * The action and extra key of that intent.
         */
        const val ACTION_PAYMENT_INVOKE = "ACTION_PAYMENT_INVOKE"
        const val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"
    }
}
