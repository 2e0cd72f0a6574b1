/*
 * Starts view animations at once and returns them. One is an alpha fade on the receiver view. The
 * other is a float ValueAnimator whose values go only to the caller's update listener.
 */
package com.zalrodor.provider.core.view

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

fun View.fadeAnimation(
    from: Float = 0f,
    to: Float = 1f,
    duration: Int = 500,
    isReverse: Boolean = false,
    listener: Animation.AnimationListener? = null
): Animation {
    // isReverse swaps the endpoints, so with the defaults the fade runs from 1 to 0 instead of 0
    // to 1.
    val alpha = if (isReverse) AlphaAnimation(to, from) else AlphaAnimation(from, to)
    return alpha.apply {
        this.duration = duration.toLong()
        // fillAfter keeps the final alpha after the animation ends, so a faded-out view stays
        // invisible.
        fillAfter = true
        startAnimation(this)
        listener?.let { alpha.setAnimationListener(it) }
    }
}

fun View.valueAnimation(
    from: Float,
    to: Float,
    duration: Int = 500,
    listener: ValueAnimator.AnimatorUpdateListener
): ValueAnimator {
    return ValueAnimator.ofFloat(from, to).apply {
        this.duration = duration.toLong()
        addUpdateListener(listener)
        start()
    }
}
