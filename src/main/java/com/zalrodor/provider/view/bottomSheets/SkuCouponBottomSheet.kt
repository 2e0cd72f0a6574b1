/*
 * Collects a coupon code for one product, checks it through the view model and reports the result.
 * The product id comes from the arguments, and the button validates the text field's content. On
 * success the SkuCoupon goes to the public observer and the sheet dismisses. On failure a toast is
 * shown and the field is cleared. The caller must set observer before a success arrives, or the
 * coupon is dropped.
 */
package com.zalrodor.provider.view.bottomSheets

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zalrodor.billing.sku.SkuCoupon
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.viewModel.CouponBottomSheetViewModel

class SkuCouponBottomSheet : BaseBottomSheet() {
    /**
     * Set by the caller and called at most once per successful validation; when null, success only
     * shows the toast and dismisses.
     */
    var observer: Observer<SkuCoupon>? = null
    private var viewModel: CouponBottomSheetViewModel? = null

    override fun getLayout(viewGroup: ViewGroup?): Int {
        return R.layout.bottomsheet_sku_coupon
    }

    override fun onCreateView(view: View) {
        viewModel = ViewModelProvider(this)[CouponBottomSheetViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing sku id becomes an empty string and is still sent for validation.
        val productId: String = arguments?.getString(EXTRA_SKU_ID) ?: ""

        requireView().findViewById<ButtonProgress>(R.id.btn_continue).setOnClickListener {
            validateCoupon(
                productId,
                requireView().findViewById<AppCompatEditText>(R.id.edt_coupon).text.toString()
            )
        }
    }

    private fun validateCoupon(productId: String, coupon: String) {
        // Only an empty field is skipped; whitespace-only text such as " " is sent.
        if (coupon.isEmpty()) return
        // The button shows progress until the result arrives, and the result callback turns it off
        // in both outcomes.
        requireView().findViewById<ButtonProgress>(R.id.btn_continue).progressVisibility = true
        viewModel?.validate(productId, coupon)?.observe(this) {
            requireView().findViewById<ButtonProgress>(R.id.btn_continue)
                .progressVisibility = false
            val data = it.getOrNull()
            // Any null data counts as failure, whether it came from an exception or not.
            if (data == null) {
                Toast.makeText(
                    requireContext(), getString(R.string.zp_sdk_coupon_failure), Toast.LENGTH_SHORT
                ).show()

                requireView().findViewById<AppCompatEditText>(R.id.edt_coupon).text?.clear()
            } else {
                Toast.makeText(
                    requireContext(), getString(R.string.zp_sdk_coupon_success), Toast.LENGTH_SHORT
                ).show()

                // The observer gets the coupon before the sheet dismisses itself.
                observer?.onChanged(data)
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        const val EXTRA_SKU_ID = "EXTRA_SKU_ID"
    }
}
