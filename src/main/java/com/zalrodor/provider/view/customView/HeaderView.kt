/*
 * A horizontal row with a 40-unit square logo and the title beside it, built in code so no layout
 * is inflated; callers set the logo on img and the text with setTitle.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrodor.provider.core.view.toPixel

/**
 * The head of a payment-method page: the method's logo and title.
 */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val img: ImageView = ImageView(context)
    /**
     * Private, so the title changes only through setTitle.
     */
    private val txtTitle = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(img, LayoutParams(40.toPixel(), 40.toPixel()))
        addView(txtTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = 8.toPixel()
        })
    }

    fun setTitle(title: String?) {
        txtTitle.text = title
    }
}
