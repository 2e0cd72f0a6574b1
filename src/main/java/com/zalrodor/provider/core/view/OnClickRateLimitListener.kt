package com.zalrodor.provider.core.view

import android.view.View

/**
 * You can use this interface if you want to avoid clicks on views more than once per RATE_LIMIT seconds.
 * so if you add this interface as a onClickListener to your view
 * it just accept one click per RATE_LIMIT (default is 2 seconds)
 */
interface OnClickRateLimitListener : View.OnClickListener {

    /**
     * RATE_LIMIT lives in the companion, so one value is shared by every listener.
     */
    fun setRateLimit(duration: Int) {
        RATE_LIMIT = duration
    }

    override fun onClick(v: View?) {
        v?.let { view ->
            if (view.isClickable) {
                onClick(view, RATE_LIMIT)
                view.isClickable = false
            }
            // Re-enabling is posted on every click, ignored ones included. The delay is in
            // seconds, e.g. 2 gives 2000 ms.
            view.postDelayed({
                view.isClickable = true
            }, (RATE_LIMIT *1000).toLong())
        }

    }

    fun onClick(view: View, limit: Int)

    companion object {

        var RATE_LIMIT: Int = 2

    }
}
