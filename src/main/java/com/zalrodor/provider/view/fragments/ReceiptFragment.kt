/*
 * Shows a payment receipt as a full fragment page with a status text, colour and icon plus the
 * transaction id. newInstance packs a Receipt into typed arguments under private keys, and
 * getLayout names the layout. onCreateView starts from the failure look and switches to success
 * only when the stored flag is true. It then fills the views found on the fragment's view, and the
 * OK button finishes the hosting activity.
 */
package com.zalrodor.provider.view.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.core.view.fadeAnimation
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.toolbox.getCompatColor

class ReceiptFragment : BaseFragment() {

    companion object {
        fun newInstance(receipt: Receipt): ReceiptFragment {
            val fragment = ReceiptFragment()

            val bundle = Bundle()
            // Only the exact status "OK" is stored as true.
            bundle.putBoolean(EXTRA_IS_OK_RECEIPT, (receipt.status == "OK"))
            bundle.putString(EXTRA_NAME_RECEIPT, receipt.description)
            bundle.putLong(EXTRA_AMOUNT_RECEIPT, receipt.amount)
            bundle.putString(EXTRA_TRANSACTION_RECEIPT, receipt.transactionID)
            bundle.putString(EXTRA_DATE_RECEIPT, receipt.date)

            fragment.arguments = bundle
            return fragment
        }

        private const val EXTRA_IS_OK_RECEIPT = "EXTRA_IS_OK_RESULT"
        private const val EXTRA_NAME_RECEIPT = "EXTRA_NAME_RECEIPT"
        private const val EXTRA_AMOUNT_RECEIPT = "EXTRA_AMOUNT_RECEIPT"
        private const val EXTRA_TRANSACTION_RECEIPT = "EXTRA_TRANSACTION_RECEIPT"
        private const val EXTRA_DATE_RECEIPT = "EXTRA_DATE_RECEIPT"
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(view: View) {

        // Failure values are the defaults, so missing arguments or a false flag both show the
        // error state.
        var txtStatusBar = getString(R.string.zp_sdk_status_false)
        var colorStatusBar = requireContext().getCompatColor(R.color.zp_color_red)
        /**
         * Transaction Id
         **/
        val transaction = arguments?.getString(EXTRA_TRANSACTION_RECEIPT)
        /**
         * Status
         **/
        var imageResourceStatusBar = R.drawable.ic_sdk_error

        arguments?.also {
            // getBoolean returns false when the key is missing, which keeps the failure defaults.
            val isOK = it.getBoolean(EXTRA_IS_OK_RECEIPT)

            if (isOK) {
                txtStatusBar = getString(R.string.zp_sdk_status_true)
                colorStatusBar = requireContext().getCompatColor(R.color.zp_color_green)
                imageResourceStatusBar = R.drawable.ic_sdk_ok
            }
        }

        // This reads the fragment's own view rather than the parameter, and `!!` throws if that
        // view is not yet set.
        this.view!!.findViewById<AppCompatTextView>(R.id.txt_status).also {
            it.text = txtStatusBar
            it.setTextColor(colorStatusBar)
        }

        this.view!!.findViewById<AppCompatImageView>(R.id.img_status).also {
            it.setImageResource(imageResourceStatusBar)
            it.fadeAnimation(duration = 2000)
        }

        this.view!!.findViewById<AppCompatTextView>(R.id.txt_transaction).also {
            // This is the label, then one space, then the id, for example the label followed by "
            // 12345".
            it.text = getString(R.string.zp_sdk_receipt_transaction) + " " + transaction
        }

        this.view!!.findViewById<ButtonProgress>(R.id.btn_ok).also {
            it.setOnClickListener {
                activity?.finish()
            }
        }

    }

    override fun getLayout(viewGroup: ViewGroup): Int = R.layout.fragment_receipt
}
