package com.zalrodor.provider.view.customView

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A dot in a colour with a ring around it, e.g. a wallet's colour; null shows nothing.
 */
class TwiceImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setColor(color: Int?) {
        setImageDrawable(color?.let {
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(it)
                setStroke(4, it and 0x80FFFFFF.toInt())
            }
        })
    }
}
