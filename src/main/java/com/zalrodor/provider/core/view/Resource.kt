/*
 * Standalone helpers for resources, display units, number formatting, Glide image loading, device
 * checks and click handling. They share no state, except that the click helper writes the rate
 * limit kept in OnClickRateLimitListener's companion, which every such listener reads.
 */
package com.zalrodor.provider.core.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Returns 0 when nothing matches.
 */
fun getIdentifierOfResource(
    context: Context,
    name: String,
    type: String
) = context.resources.getIdentifier(name, type, context.packageName)

/**
 * Multiplies by the system density and truncates. For example, 40 at density 2.75 gives 110.
 */
fun Int.toPixel(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Groups digits and drops decimals, so 1234567 formats as 1,234,567 in a comma-grouping locale.
 * With any prefix or suffix given, both are joined with spaces, so an empty side leaves a stray
 * space.
 */
fun Long.toCurrency(suffix: String = "", prefix: String = ""): String =
    String.format("%1$,.0f", this.toDouble()).let { result ->
        var concatResult = result
        if (suffix.isNotEmpty() || prefix.isNotEmpty()) {
            concatResult = "$prefix $concatResult $suffix"
        }
        return@let concatResult
    }

fun ImageView.load(url: String?, isCircle: Boolean = false) {
    Glide.with(context)
        .load(url).run {
            if (isCircle)
                // The circle crop is added only when isCircle is set; otherwise the request is
                // passed on unchanged.
                apply(RequestOptions.circleCropTransform())
            else
                this
        }.into(this)
}

fun ImageView.load(drawable: Drawable, isCircle: Boolean = false) {
    Glide.with(context)
        .load(drawable).run {
            if (isCircle)
                apply(RequestOptions.circleCropTransform())
            else
                this
        }.into(this)
}

/**
 * Because && binds tighter than ||, the BRAND and DEVICE tests count only together.
 */
fun Build.isEmulator() =  Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.startsWith("unknown")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
        || "google_sdk" == Build.PRODUCT

fun readResource(context: Context, fromResourcePath: Int): String {
    // use closes the reader after the whole resource has been read into one string.
    return context.resources.openRawResource(fromResourcePath)
        .bufferedReader().use { it.readText() }
}

fun View.setOnRateLimitClickListener(rateLimitDuration : Int = 2, listener : OnClickRateLimitListener) {
    // This writes the shared companion value, so it changes the rate limit for every
    // OnClickRateLimitListener, not just this one.
    listener.setRateLimit(rateLimitDuration)
    setOnClickListener(listener)
}
