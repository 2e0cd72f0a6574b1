package com.zalrodor.provider.core.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

fun toTypeface(font: Font, context: Context): Typeface = font.toTypeface(context)

/**
 * clear drops the image the view shows before the new one loads.
 */
fun load(view: ImageView, url: String?, clear: Boolean = false) {
    if (clear) Glide.with(view.context).clear(view)
    view.load(url)
}

fun load(view: ImageView, drawable: Drawable, isCircle: Boolean = false) = view.load(drawable, isCircle)
