/*
 * Shows a bottom sheet with two snapping wheels, months 01 to 12 and ten two-digit years counted
 * from the current Jalali year, and reports the pick when confirm is pressed. Each wheel's
 * callback writes its choice into month or year, and the button joins them for the listener set
 * through setOnDateSelected, then closes the sheet.
 */
package ui.cardpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.payment.toJalaliYear
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.provider.mpg.R
import java.util.Calendar

/**
 * Two wheels, month and Jalali year, that hand back the picked expiry as "MM/YY".
 */
class ExpiryPickerSheet : BottomSheetDialogFragment() {

    private var onDateSelected: ((date: String) -> Unit)? = null
    /**
     * These hold the last value each wheel passed to its callback, and the confirm button reads
     * them as they stand.
     */
    private var month = ""
    private var year = ""

    fun setOnDateSelected(listener: (date: String) -> Unit) {
        onDateSelected = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_expiry_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val months = (1..12).map { String.format("%02d", it) }
        val thisYear = toJalaliYear(Calendar.getInstance().get(Calendar.YEAR))
        // Ten years kept as their last two digits, so a current Jalali year of 1398 gives 98, 99,
        // 00 and on up to 07.
        val years = (thisYear until thisYear + YEARS).map { String.format("%02d", it % 100) }
        view.findViewById<RecyclerView>(R.id.recycler_month).adapter =
            DateAdapter(months, LinearSnapHelper(), 0) { _, date -> month = date }
        view.findViewById<RecyclerView>(R.id.recycler_year).adapter =
            DateAdapter(years, LinearSnapHelper(), 0) { _, date -> year = date }
        view.findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener {
            onDateSelected?.invoke("$month/$year")
            // Closes the sheet even if the host has already saved its state, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss()
        }
    }

    private companion object {
        const val YEARS = 10
    }
}
