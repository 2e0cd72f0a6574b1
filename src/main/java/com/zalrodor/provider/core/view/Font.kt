package com.zalrodor.provider.core.view

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.zalrodor.provider.core.R

/**
 * The SDK's typefaces; res is the font resource.
 */
enum class Font(val res: Int) {
    Light(R.font.zp_sdk_light),
    Bold(R.font.zp_sdk_bold),
    OCRA(R.font.zp_sdk_ocra)
}

/**
 * Falls back to the default typeface when the font cannot be loaded.
 */
fun Font.toTypeface(ctx: Context): Typeface = ResourcesCompat.getFont(ctx, res) ?: Typeface.DEFAULT
