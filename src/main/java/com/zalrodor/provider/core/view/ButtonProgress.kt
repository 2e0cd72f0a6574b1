/*
 * Builds a button-like horizontal layout that holds an indeterminate spinner and a caption, and
 * swaps between them with a fade. setAttributes creates both child views and then applies the
 * styled XML attributes through the property setters, which write straight into those children.
 * initView then adds the children, either from the one-argument constructor or from
 * onFinishInflate. startProgress and stopProgress set progressVisibility, which fades the caption,
 * switches which child is visible once the fade ends, and toggles clickability.
 */
package com.zalrodor.provider.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.zalrodor.provider.core.R

/**
 * A simple [LinearLayout] which represent [ProgressBar] and [TextView]
 */
class ButtonProgress : LinearLayout {

    var text: String? = ""
        set(value) {
            field = value
            txtCaption.text = value
        }

    var backgroundResourceId: Int? = -1
        set(value) {
            field = value
            // -1 leaves the current background alone, null clears it, and any other id is loaded
            // as a drawable. setAttributes falls back to the platform btn_default drawable when no
            // background attribute is given.
            if (field == null || field != -1) {
                this.background = if (value == null) {
                    null
                } else {
                    AppCompatResources.getDrawable(context, value)
                }
            }
        }

    var progressColor: Int? = -1
        set(value) {
            // Only null is skipped, so the -1 default from setAttributes is applied as opaque
            // white, which leaves the spinner's colors unchanged under MULTIPLY.
            if (value != null)
                progressBar.indeterminateDrawable.setColorFilter(
                    value,
                    PorterDuff.Mode.MULTIPLY
                )
            field = value
        }

    var textColor: Int? = -1
        set(value) {
            // As with progressColor, the -1 default is applied, so the caption turns opaque white
            // when no textColor attribute is given.
            if (value != null)
                txtCaption.setTextColor(value)
            field = value
        }

    /**
     * Assigned in setAttributes, which every constructor calls first, because the property setters
     * read these children.
     */
    internal lateinit var txtCaption: TextView

    internal lateinit var progressBar: ProgressBar

    var progressVisibility: Boolean = false
        set(value) {
            field = value
            // The view is not clickable while the spinner shows and becomes clickable again when
            // the spinner is hidden.
            isClickable = !value
            txtCaption.fadeAnimation(
                isReverse = value,
                listener = object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    // Visibility is swapped only after the fade finishes, so the caption fades out
                    // fully before the spinner takes its place.
                    override fun onAnimationEnd(animation: Animation?) {
                        if (value) {
                            txtCaption.visibility = View.GONE
                            progressBar.visibility = View.VISIBLE
                        } else {
                            txtCaption.visibility = View.VISIBLE
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }

                }
            )

        }

    constructor(context: Context?) : super(context) {
        // setAttributes must come first because initView adds the children it creates.
        setAttributes(null)
        initView()
    }

    fun startProgress() {
        this.progressVisibility = true
    }

    fun stopProgress() {
        this.progressVisibility = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // With attrs, the children are added only in onFinishInflate, which runs when the view is
        // inflated from XML.
        setAttributes(attrs)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.addView(progressBarView)
        this.addView(textView)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs,
        defStyle
    ) {
        setAttributes(attrs)
    }

    private fun setAttributes(attrs: AttributeSet?, defStyle: Int = 0) {
        // Both children are created before any attribute is read, since the setters below write
        // into them.
        txtCaption = TextView(context, null, defStyle)
        progressBar = ProgressBar(context)

        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.ButtonProgress)
        try {
            text = typedArray?.getString(R.styleable.ButtonProgress_android_text)
            backgroundResourceId = typedArray?.getResourceId(
                R.styleable.ButtonProgress_android_background,
                android.R.drawable.btn_default
            )
            textColor = typedArray?.getColor(R.styleable.ButtonProgress_android_textColor, -1)!!

            progressColor =
                typedArray?.getColor(R.styleable.ButtonProgress_android_progressTint, -1)

        } catch (e: Exception) {
            // Any failure while reading attributes is printed and swallowed, so properties not yet
            // set keep their initial values.
            e.printStackTrace()
        }
        // Recycled after reading, whether or not reading failed.
        typedArray?.recycle()
    }

    /**
     * Each read reapplies centered wrap-content layout params and returns the same txtCaption
     * instance.
     */
    private val textView: TextView
        @SuppressLint(value = ["RtlHardcoded"])
        get() {
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0.toPixel(), 0, 0.toPixel(), 0)
            layoutParams.gravity = Gravity.CENTER
            txtCaption.layoutParams = layoutParams
            txtCaption.gravity = Gravity.CENTER
            return txtCaption
        }

    private val progressBarView: ProgressBar
        get() {
            // A 40dp square, converted to pixels with the system density. The spinner starts GONE
            // so the caption shows first.
            val layoutParams = LayoutParams(
                40.toPixel(),
                40.toPixel()
            )
            layoutParams.gravity = Gravity.CENTER
            progressBar.layoutParams = layoutParams
            progressBar.visibility = View.GONE
            progressBar.isIndeterminate = true
            return progressBar
        }
}
