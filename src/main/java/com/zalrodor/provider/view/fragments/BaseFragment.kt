package com.zalrodor.provider.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zalrodor.provider.view.bottomSheets.BaseBottomSheet

/**
 * A page of the payment sheet: inflates getLayout and calls onCreateView(view) once the view is
 * created, so the hook can use this.view.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayout(viewGroup: ViewGroup): Int

    abstract fun onCreateView(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayout(container ?: FrameLayout(inflater.context)), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(view)
    }

    /**
     * Shows or hides the progress of the sheet this page is in.
     */
    fun fadeProgressVisible(visible: Boolean) {
        (parentFragment as? BaseBottomSheet)?.fadeProgressVisible(visible)
    }
}
