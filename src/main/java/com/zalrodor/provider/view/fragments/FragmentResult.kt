package com.zalrodor.provider.view.fragments

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Hands a page's result to the sheet it is in, the way an activity result reaches it.
 */
@Suppress("DEPRECATION")
fun setResult(fragment: Fragment, intent: Intent) {
    fragment.parentFragment?.onActivityResult(0, Activity.RESULT_OK, intent)
}
