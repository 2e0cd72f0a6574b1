/*
 * Fills the sheet's head from its arguments; the two invalidate methods let the sheet change the
 * shown amount or reference later, and the reference is also written back to the arguments.
 */
package com.zalrodor.provider.view.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.core.view.toCurrency

/**
 * The sheet's head: merchant, description, amount and the payment's reference (authority, or
 * the product of a payment link).
 */
class PaymentHeaderFragment : BaseFragment() {

    override fun getLayout(viewGroup: ViewGroup): Int = R.layout.fragment_payment_header

    override fun onCreateView(view: View) {
        // Without arguments nothing is filled in.
        val args = arguments ?: return
        view.findViewById<ImageView>(R.id.img_avatar).load(args.getString("EXTRA_MERCHANT_AVATAR"), true)
        view.findViewById<TextView>(R.id.txt_merchant).text = args.getString("EXTRA_MERCHANT_NAME")
        view.findViewById<TextView>(R.id.txt_description).text = args.getString("EXTRA_DESCRIPTION")
        invalidateAmountWithDiscount(null)
        // A payment link has no authority yet, so its product id is shown instead.
        invalidateAuthority(args.getString("EXTRA_AUTHORITY") ?: args.getString("EXTRA_SKU_ID"))
    }

    fun invalidateAuthority(authority: String?) {
        // Stored so that a recreated view shows the latest authority.
        arguments?.putString("EXTRA_AUTHORITY", authority)
        view?.findViewById<TextView>(R.id.txt_authority)?.text = authority
    }

    /**
     * Shows the amount less the discount; null shows the full amount.
     */
    fun invalidateAmountWithDiscount(discount: Long?) {
        // Missing arguments count as 0; e.g. EXTRA_AMOUNT 50000 and discount 5000 show 45000.
        val amount = (arguments?.getLong("EXTRA_AMOUNT") ?: 0) - (discount ?: 0)
        view?.findViewById<TextView>(R.id.txt_amount)?.text = amount.toCurrency(getString(R.string.zp_sdk_toman))
    }
}
