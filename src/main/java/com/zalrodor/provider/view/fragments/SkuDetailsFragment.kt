/*
 * Collects a buyer's details for one SKU, applies an optional coupon, and asks the view model for
 * a purchase authority. onCreateView reads the serialized SkuInfo argument and gets the view
 * model. onViewCreated then hides or labels each input according to the SKU's field rules and
 * wires up the continue button and the coupon row. Each field's status is stored in its EditText
 * tag, and processSku reads that tag to block empty required fields. On success the authority goes
 * back through setResult inside an intent; on failure a toast appears and the progress indicator
 * is cleared.
 */
package com.zalrodor.provider.view.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zalrodor.billing.purchase.AuthorityPurchase
import com.zalrodor.billing.sku.SkuCoupon
import com.zalrodor.provider.R
import com.zalrodor.provider.core.model.toDeserialize
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.model.response.SkuInfo
import com.zalrodor.provider.model.response.caption
import com.zalrodor.provider.view.bottomSheets.SkuCouponBottomSheet
import com.zalrodor.provider.viewModel.SkuDetailsFragmentViewModel
import com.zalrodor.toolbox.SdkExceptionParser
import com.zalrodor.toolbox.toHidden

class SkuDetailsFragment : BaseFragment() {

    companion object {
        /**
         * Action of the result intent sent once an authority arrives; the authority travels in it
         * under "EXTRA_PURCHASE_REQUEST" as an AuthorityPurchase.
         */
        const val ACTION_SKU_AUTHORITY_RETRIEVED: String = "ACTION_SKU_AUTHORITY_RETRIEVED"
    }

    private var skuInfo: SkuInfo? = null
    /**
     * Set only by the coupon sheet's observer; its code is sent to getAuthority, or null when no
     * coupon was picked.
     */
    private var skuCoupon: SkuCoupon? = null
    private var viewModel: SkuDetailsFragmentViewModel? = null

    override fun onCreateView(view: View) {
        // Stays null when the argument is missing; then no field rules are applied and the SKU id
        // sent later falls back to "0".
        skuInfo = arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.toDeserialize(SkuInfo::class.java)
        viewModel = ViewModelProvider(this)[SkuDetailsFragmentViewModel::class.java]
    }

    override fun getLayout(viewGroup: ViewGroup): Int {
        return R.layout.fragment_sku_details
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The statuses set here become the EditText tags that isEmptyAndRequireStatus checks, so
        // required-field validation depends on this running first.
        skuInfo?.requireField?.let { require ->
            presentEditTextAsRequireField(view.findViewById(R.id.edt_name), require.name)
            presentEditTextAsRequireField(view.findViewById(R.id.edt_email), require.email)
            presentEditTextAsRequireField(view.findViewById(R.id.edt_mobile), require.mobile)
            presentEditTextAsRequireField(view.findViewById(R.id.edt_description), require.description)
        }
        view.findViewById<ButtonProgress>(R.id.btn_continue).setOnClickListener { processSku() }
        view.findViewById<LinearLayout>(R.id.coupon_layout)
            .setOnClickListener { _ -> showCouponBottomSheet() }
    }

    private fun showCouponBottomSheet() {
        // skuId may be null when skuInfo is missing, and the sheet then receives a null id.
        val bundle = Bundle().also { it.putString("EXTRA_SKU_ID", skuInfo?.skuId) }
        SkuCouponBottomSheet().apply {
            arguments = bundle
        }.also {
            it.show(childFragmentManager)
        }.observer = Observer { coupon ->
            val paymentHeaderFragment = fragmentManager?.findFragmentByTag("PaymentHeaderFragment")
                    as PaymentHeaderFragment?

            paymentHeaderFragment?.invalidateAmountWithDiscount(coupon?.discount)
            // The stored coupon is what processSku later sends; the coupon row is then hidden, so
            // no second coupon can be picked from it.
            skuCoupon = coupon
            requireView().findViewById<View>(R.id.coupon_layout).toHidden(true)
        }
    }


    private fun processSku() {
        // Checks run in the order name, mobile, email, description; the first empty required field
        // shows its toast and returns, so only one error shows at a time.
        if (isEmptyAndRequireStatus(requireView().findViewById(R.id.edt_name))) {
            Toast.makeText(
                requireContext(), getString(R.string.zp_sdk_sku_payment_provider_name_require_err),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (isEmptyAndRequireStatus(requireView().findViewById(R.id.edt_mobile))) {
            Toast.makeText(
                requireContext(),
                getString(R.string.zp_sdk_sku_payment_provider_mobile_require_err),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (isEmptyAndRequireStatus(requireView().findViewById(R.id.edt_email))) {
            Toast.makeText(
                requireContext(), getString(R.string.zp_sdk_sku_payment_provider_email_require_err),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (isEmptyAndRequireStatus(requireView().findViewById(R.id.edt_description))) {
            Toast.makeText(
                requireContext(), getString(R.string.zp_sdk_sku_payment_provider_desc_err),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Progress is shown before the request and is cleared here only on the error path; on
        // success it stays on while the result is delivered.
        fadeProgressVisible(true)
        hideSoftKeyboard()
        viewModel?.apply {
            // A null skuInfo sends "0" as the SKU id; the coupon code is null unless a coupon was
            // chosen.
            getAuthority(
                skuInfo?.skuId ?: "0",
                requireView().findViewById<AppCompatEditText>(R.id.edt_name).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.edt_mobile).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.edt_email).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.edt_description).text.toString(),
                skuCoupon?.code
            )?.observe(viewLifecycleOwner) { resulted ->
                resulted.exceptionOrNull()?.also {
                    Toast.makeText(
                        context,
                        SdkExceptionParser().parse(it).zalroDorLocalMessage,
                        Toast.LENGTH_LONG
                    ).show()
                    fadeProgressVisible(false)
                } ?: kotlin.run {
                    // A result with no exception is read as the authority string.
                    val authority = resulted.getOrNull() as String
                    val intent = Intent(ACTION_SKU_AUTHORITY_RETRIEVED).apply {
                        putExtra("EXTRA_PURCHASE_REQUEST", AuthorityPurchase(authority))
                    }
                    setResult(this@SkuDetailsFragment, intent)
                }
            }
        }
    }

    private fun hideSoftKeyboard() {
        view?.let {
            val inputMethodManager =
                activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Needs both the fragment's view and an InputMethodManager; if either is missing
            // nothing happens.
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun presentEditTextAsRequireField(
        edt: AppCompatEditText, fieldRequire: SkuInfo.Field?,
    ) {

        // With no rule for this field the input keeps its layout hint and gets no tag, so it is
        // never treated as required.
        fieldRequire?.also { field ->
            if (field.status == SkuInfo.Status.hidden) {
                edt.toHidden(true)
            } else {
                edt.tag = field.status
                // For example, a placeholder "Email" gives the hint "Email (X)", where X is the
                // status's caption.
                edt.hint = field.placeholder + " (" + field.status.caption + ")"
            }
        }
    }

    private fun isEmptyAndRequireStatus(editText: EditText): Boolean {
        // A field fails only when it is tagged required and its text has zero length; text made
        // only of spaces counts as filled.
        return editText.tag == SkuInfo.Status.required && editText.text.isEmpty()
    }

}
