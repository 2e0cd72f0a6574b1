/*
 * Shared extension helpers for the SDK UI: visibility and fonts, fragment transactions and
 * arguments, colour lookup, string checks and formatting, WebView setup, hashing and clipboard.
 * newFragmentInstance and getBundleOfInstance are a pair. The first stores a serialized Model
 * under the @bundle argument key, and the second reads that same key back, so the two must agree
 * on it.
 */
package com.zalrodor.toolbox

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalrodor.provider.R
import com.zalrodor.provider.core.model.Model
import com.zalrodor.provider.core.view.Font
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.view.fragments.BaseFragment
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import org.json.JSONObject

/**
 * A null receiver counts as false, so a null value with ternary(a, b) returns b.
 */
inline fun <T> Boolean?.ternary(firstStatement: T, secondStatement: T) = if (this == true) firstStatement else secondStatement

fun TextView.setFont(font: Font){
    typeface = ResourcesCompat.getFont(context, font.res)
}

fun View.toHidden(hidden: Boolean) {
    // True hides the view with GONE, and false shows it.
    this.visibility =  (hidden).ternary(View.GONE, View.VISIBLE)
}

/**
 * When the transaction is not added to the back stack, the manager's popBackStack is queued
 * instead. commitAllowingStateLoss lets the commit run even after state has been saved.
 */
fun FragmentManager.beginTransactionAndCommit(parent: Int, fragment: Fragment, isAddToStack: Boolean = false)  {
    fun isAddToBackStackAllowed() = isAddToStack              // Add this transaction to the back stack
    beginTransaction()                                    // Start the transaction
        .replace(parent, fragment, fragment::class.java.simpleName)   // replace the parent container with fragment
        .apply {
            try {
                if (isAddToBackStackAllowed())
                    addToBackStack(fragment.toString())
                else
                    popBackStack()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        .commitAllowingStateLoss()                                  // finalize the transaction
}

/**
 * T needs a public no-argument constructor, because newInstance builds it.
 */
inline fun<reified T : BaseFragment> newFragmentInstance(model: Model, clazz: Class<T>) : T{
    return clazz.newInstance()
        .apply {
            arguments = Bundle().also {
                it.putString(
                    "@bundle",
                    model.toSerialize()
                )
            }
        }
}

inline fun <reified T : Model> Fragment.getBundleOfInstance(clazz: Class<T>): T? {
    // Returns null when there are no arguments or no @bundle entry; otherwise a fresh T from its
    // no-argument constructor deserializes the JSON.
    val json = arguments?.getString("@bundle") ?: return null
    return clazz.newInstance()
        .toDeserialize<T>(json)
}

fun ImageView.setColorByPurse(id: Int) {
    // For id 3 this looks up the color sdk_zp_purse_3; an identifier of 0 means it is absent, and
    // sdk_zp_purse_1 is used instead.
    val resColor =
        context.resources.getIdentifier("sdk_zp_purse_${id}", "color", context.packageName)

    load(
        ColorDrawable(
            if (resColor != 0)
                getCompactColor(context, resColor)
            else
                getCompactColor(context, R.color.sdk_zp_purse_1)
        ),
        true
    )
}

fun getCompactColor(context: Context, res: Int) =
    ContextCompat.getColor(context, res)

fun Context.getCompatColor(res: Int) =
    getCompactColor(this, res)

fun String.isValidMobile(): Boolean {
    //1- Start With 09
    //2- Size for mobile Is 11
    return this.startsWith("09").ternary(this.length == 11, false)
}

fun String.toPan(): String {
    // A 16-character string keeps only its last eight characters, with a dash after the fourth, so
    // 1234567812345678 gives 1234-5678; other lengths come back unchanged.
    return if (length == 16)
        (StringBuilder(substring(8, length)).insert(4, '-')).toString()
    else
        this
}

fun WebView.load(url: String, smartWebviewClient: SmartWebviewClient) {
    settings.domStorageEnabled = true
    settings.javaScriptEnabled = true
    settings.useWideViewPort = true
    settings.setJavaScriptCanOpenWindowsAutomatically(true)
    webViewClient = smartWebviewClient
    loadUrl(url)
}

/**
 * The digest is read as a positive BigInteger, whose hex form drops leading zeros, so padStart
 * restores the full 32 hex digits.
 */
fun String.toMD5(): String = BigInteger(
    1,
    MessageDigest.getInstance("MD5")
        .digest(toByteArray())
)
    .toString(16)
    .padStart(32, '0')

fun String.copyToClipboard(context: Context) =
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("lbl", this))

/**
 * This only checks that java.net.URL accepts the string, which requires a protocol it knows, such
 * as https.
 */
fun String.isValidURI() = kotlin.runCatching {
    URL(this)
}.isSuccess

/**
 * Only a JSON object passes; an array such as [1], or any other text, returns false.
 */
fun String.isJson(): Boolean = try {
    JSONObject(this)
    true
} catch (e: Exception) {
    false
}

fun ImageView?.clearTint(){
    if (this == null)
        return
    setImageTintMode(null)
}
