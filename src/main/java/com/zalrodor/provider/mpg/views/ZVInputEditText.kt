/*
 * Text input built on Material's TextInputLayout that creates its own inner edit text and error
 * label. Only the constructors that receive attributes call loadAttributes, which reads hint,
 * format and password and then builds the children. With the Context-only constructor the inner
 * views are never created, and every method that touches them does nothing. The pan format
 * switches the field to phone input with the OCRA font and strips dashes when the text is read
 * back. setError shows a red message under the field and clears it again after two seconds,
 * restoring the stroke colour saved at construction.
 */
package com.zalrodor.provider.mpg.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalrodor.provider.core.view.Font
import com.zalrodor.provider.core.view.fadeAnimation
import com.zalrodor.provider.core.view.toPixel
import com.zalrodor.provider.core.view.toTypeface
import com.zalrodor.provider.mpg.R

import app.payment.listener.ClickableFocusListener

internal open class ZVInputEditText : TextInputLayout, TextWatcher {

    private var errorView: TextView? = null
    private var editText: TextInputEditText? = null

    var onPanValidEventAction: (() -> Unit)? = null

    private var hint: String? = null
    private var password = false
    private var errorColor = ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.holo_red_dark))
    private var format: String? = null
    /**
     * Stroke colour captured before any error styling, so that setError(null) can put it back.
     */
    private var defaultStrokeColor: Int

    constructor(context: Context) : super(context) {
        defaultStrokeColor = boxStrokeColor
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        defaultStrokeColor = boxStrokeColor
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        defaultStrokeColor = boxStrokeColor
        loadAttributes(attrs)
    }

    private fun initViews() {
        setHint(hint)

        editText = TextInputEditText(context)
        TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)

        errorView = TextView(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0.toPixel(), 10.toPixel(), 0.toPixel())
        errorView?.layoutParams = params
        errorView?.visibility = View.GONE
        errorView?.textSize = 12f
        errorView?.gravity = Gravity.RIGHT

        // For pan, the length filter caps input at 19 characters with dashes included, and this
        // view registers itself as the text watcher.
        if (format == "pan") {
            editText?.inputType = InputType.TYPE_CLASS_PHONE
            editText?.addTextChangedListener(this)
            editText?.typeface = Font.OCRA.toTypeface(context)
            editText?.filters = arrayOf(InputFilter.LengthFilter(19))
        }

        // Runs after the pan block, so when both are set the password input type replaces the
        // phone type.
        if (password) {
            editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        addView(editText)
        addView(errorView)
    }

    private fun loadAttributes(attributes: AttributeSet) {
        val array = context.obtainStyledAttributes(attributes, R.styleable.ZVInputEditText)
        try {
            hint = array.getString(R.styleable.ZVInputEditText_android_hint)
            array.getResourceId(R.styleable.ZVInputEditText_zv_style, 0)
            format = array.getString(R.styleable.ZVInputEditText_zv_format)
            password = array.getBoolean(R.styleable.ZVInputEditText_zv_password, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Recycled after the try block, so the array is released even when reading an attribute
        // threw. initViews then builds the children from whatever values were read.
        array.recycle()
        initViews()
    }

    /**
     * The watcher is attached only for the pan format, and none of its three callbacks changes the
     * text.
     */
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Assigning a listener hands selection menus, clicks and focus changes on the inner field to
     * it, and stops the soft keyboard from opening on focus. It only affects an inner field that
     * already exists. Setting null does not turn the keyboard back on.
     */
    var onClickableFocusChangeListener: ClickableFocusListener? = null
    set(value) {
        field = value
        editText?.showSoftInputOnFocus = false
        editText?.customSelectionActionModeCallback = value
        editText?.setOnClickListener(value)
        editText?.onFocusChangeListener = value
        editText?.clearFocus()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    fun getEdt(): TextInputEditText? {
        return editText
    }

    fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback?) {
        editText?.customSelectionActionModeCallback = actionModeCallback
    }

    override fun setError(errorText: CharSequence?) {
        if (errorText == null) {
            // Fades out only if a message is showing, so clearing an already hidden error does not
            // replay the animation.
            if (errorView?.visibility != View.GONE) {
                errorView?.fadeAnimation(isReverse = true)
            }
            errorView?.visibility = View.GONE
            setHintTextColor(defaultHintTextColor)
            setBoxStrokeColor(defaultStrokeColor)
            return
        }

        errorView?.fadeAnimation()
        errorView?.visibility = View.VISIBLE
        errorView?.text = errorText
        errorView?.setTextColor(errorColor)
        setHintTextColor(errorColor)
        setBoxStrokeColor(errorColor.defaultColor)
        // Assigning error calls this override again with null, which hides the message 2000 ms
        // after it appeared.
        postDelayed({
            error = null
        }, 2000)
    }

    fun getText(): String {
        return editText?.text.toString().let {
            // For pan, dashes are removed, so "1234-5678" reads back as "12345678".
            if (format == "pan") it.replace("-", "")
            else it
        }
    }

    fun setText(text: String) {
        editText?.setText(text)
    }
}
