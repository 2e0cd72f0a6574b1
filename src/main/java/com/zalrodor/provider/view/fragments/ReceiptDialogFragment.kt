/*
 * Shows a payment receipt as a dialog that cannot be cancelled and sits near the bottom of the
 * screen. newInstance flattens a Receipt into argument keys. onCreateView styles the dialog
 * window, and onViewCreated reads those keys back into the text and image views. The OK button
 * finishes the hosting activity and dismisses the dialog. show adds the fragment through a
 * state-loss-tolerant transaction and sets isShow, which dismissAllowingStateLoss clears again, so
 * keys and value types written in newInstance must match the casts in onViewCreated.
 */
package com.zalrodor.provider.view.fragments

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.Font
import com.zalrodor.provider.core.view.ViewPumper
import com.zalrodor.provider.core.view.toCurrency
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.toolbox.getCompactColor

@Deprecated("")
class ReceiptDialogFragment : DialogFragment() {

    /**
     * Only show sets this to true and only dismissAllowingStateLoss sets it back to false.
     */
    var isShow: Boolean = false

    companion object {
        fun newInstance(receipt: Receipt) =
            ReceiptDialogFragment()
                .apply {
                    val bundle = Bundle()
                    // Only the exact status "OK" counts as success; any other value, including
                    // "ok", is shown as a failure.
                    bundle.putSerializable("_isOK", (receipt.status == "OK"))
                    bundle.putSerializable("_name", receipt.description)
                    bundle.putSerializable("_amount", receipt.amount)
                    bundle.putSerializable("_transaction", receipt.transactionID)
                    bundle.putSerializable("_date", receipt.date)

                    arguments = bundle
                }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_receipt, container, false)
        // The dialog comes from onCreateDialog, which runs before this method, and `!!` throws if
        // it is absent.
        val window = dialog?.window!!
        val gravity = Gravity.BOTTOM

        window.setGravity(gravity)
        val back = ColorDrawable(android.graphics.Color.TRANSPARENT)

        // The inset is 24 dp on every side of a transparent background, for example 72 px at 480
        // dpi.
        val dp: Float = convertDpToPixel(24f)
        val inset = InsetDrawable(back, dp.toInt())

        //remove title
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        //set the background drawable inset
        dialog?.window?.setBackgroundDrawable(inset)
        //set the gravity of this dialog
        dialog?.window?.setGravity(gravity)
        //set width to match parent and height to wrap content
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val params = window.attributes
        // With bottom gravity, y lifts the window 48 dp above the bottom edge, for example 144 px
        // at 480 dpi.
        params.y = convertDpToPixel(48f).toInt()
        window.attributes = params

        ViewPumper.pump(v, Font.Light)

        // Back presses and outside taps do not dismiss the dialog, so the OK button is the way
        // out.
        isCancelable = false

        return v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.MyDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val txtName = view.findViewById<TextView>(R.id.txt_name)
        val txtAmount = view.findViewById<TextView>(R.id.txt_amount)
        val txtTransaction = view.findViewById<TextView>(R.id.txt_transaction)
        val txtDate = view.findViewById<TextView>(R.id.txt_date)
        val txtStatus = view.findViewById<TextView>(R.id.txt_status)
        val imgStatus = view.findViewById<ImageView>(R.id.img_status)

        // Without arguments the views keep their layout defaults; with arguments, a missing or
        // null value under any key makes its cast throw.
        arguments?.let {
            val isOK = it["_isOK"] as Boolean
            val txtStatusBar = if (isOK) getString(R.string.zp_sdk_status_true) else getString(R.string.zp_sdk_status_false)
            val colorStatusBar = if (isOK) getCompactColor(context!!, R.color.zp_color_green) else getCompactColor(context!!, R.color.zp_color_red)
            val imageResourceStatusBar = if (isOK) R.drawable.ic_sdk_ok else R.drawable.ic_sdk_error

            txtStatus.text = txtStatusBar
            txtStatus.setTextColor(colorStatusBar)
            imgStatus.setImageResource(imageResourceStatusBar)
            txtName.text = it["_name"] as String
            txtAmount.text = (it["_amount"] as Long).toCurrency(getString(R.string.zp_sdk_toman))

            txtTransaction.text = it["_transaction"] as String
            txtDate.text = it["_date"] as String
        }

        // The activity is finished before the dialog is dismissed, so both close together.
        view.findViewById<View>(R.id.txt_ok).setOnClickListener {
            activity?.finish()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Overridden so that the isShow flag follows this dismissal path.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        isShow = false
    }


    @Suppress("SameParameterValue")
    private fun convertDpToPixel(dp: Float): Float {
        // This scales by densityDpi / 160, so 24 dp at 320 dpi becomes 24 × 2 = 48 px.
        return dp * (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    @Suppress("SameParameterValue")
    private fun convertPixelsToDp(px: Float): Float {
        return px / (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * The fragment is tagged with its simple class name. The commit is allowed after state is
     * saved, and isShow is set right away even though the transaction runs later.
     */
    fun show(manager: FragmentManager) {
        val ft = manager.beginTransaction()
        ft.add(this, this.javaClass.simpleName)
        ft.commitAllowingStateLoss()
        isShow = true
    }
}
