/*
 * Base of the SDK's sheets: onCreateView wraps the subclass layout in a FrameLayout with a centred
 * spinner, onViewCreated then calls the one-argument hook, and fadeProgressVisible toggles that
 * spinner.
 */
package com.zalrodor.provider.view.bottomSheets

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.provider.core.view.fadeAnimation

/**
 * A bottom sheet of the SDK: getLayout is shown under a progress spinner, and onCreateView(view)
 * runs once the view is created. A sheet with forceDismiss set is dismissed by a drag down instead
 * of collapsing.
 */
abstract class BaseBottomSheet : BottomSheetDialogFragment() {
    private var progress: ProgressBar? = null

    abstract fun getLayout(viewGroup: ViewGroup?): Int

    abstract fun onCreateView(view: View)

    open val forceDismiss: Boolean get() = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).also {
            // Skipping the collapsed state makes a drag down hide the sheet; forceDismiss must
            // already be known when the dialog is built.
            it.behavior.skipCollapsed = forceDismiss
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        // Attached to root at once, so the spinner added next draws above the layout.
        inflater.inflate(getLayout(container), root, true)
        progress = ProgressBar(inflater.context).apply {
            isIndeterminate = true
            // Hidden until fadeProgressVisible(true).
            visibility = View.GONE
        }
        root.addView(progress, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(view)
    }

    fun fadeProgressVisible(visible: Boolean) {
        // Before onCreateView the spinner is null and the call does nothing.
        progress?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) fadeAnimation()
        }
    }

    fun show(manager: FragmentManager) {
        // Tagged with the class's simple name, so each sheet class has its own tag.
        show(manager, javaClass.simpleName)
    }
}
