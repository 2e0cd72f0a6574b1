/*
 * Runs a card-payment screen. onCreate passes the launching intent's data to
 * PaymentViewModel.handleCallback, and when that LiveData delivers an ApiResponse, the screen
 * fills in merchant details and sets up the saved-card picker, the secure keyboard for PIN and
 * CVV2, and the countdown. A failed load ends the activity with RESULT_CANCELED. From there,
 * requestOtp asks for a card token and locks the OTP button through its tag while a second
 * countdown runs, and validateAndPay checks the fields, builds PayParams and watches
 * requestPayment. PIN and CVV2 reach the payment through each field's tag, which only keyWatcher
 * writes as the keyboard sheet reports changes.
 */
package com.zalrodor.provider.mpg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import ui.cardpicker.CardIssuerSheet
import ui.cardpicker.ExpiryPickerSheet
import com.google.android.material.textfield.TextInputEditText
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.core.view.Font
import com.zalrodor.provider.core.view.OnClickRateLimitListener
import com.zalrodor.provider.core.view.ViewPumper
import com.zalrodor.provider.core.view.fadeAnimation
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.core.view.setOnRateLimitClickListener
import com.zalrodor.provider.core.view.toCurrency
import com.zalrodor.provider.core.view.toTypeface
import com.zalrodor.safekeyboard.KeyboardWatcher
import com.zalrodor.safekeyboard.SafeKeyboardSheet
import app.payment.listener.ClickableFocusListener
import kotlin.Result
import app.payment.model.ApiResponse
import app.payment.model.BankCard
import com.zalrodor.toolbox.SdkExceptionParser as ErrorMapper
import app.payment.model.PayParams
import app.payment.PaymentViewModel
import app.payment.addCardFormatter
import app.payment.getDigits
import app.payment.isEmpty
import app.payment.isValidLuhn
import app.payment.parseExpiryDate
import app.payment.setFormattedPan
import app.payment.setupClickableFocus

class MobilePaymentGatewayActivity : AppCompatActivity() {
    /**
     * Null until onCreate assigns it, and every use goes through ?., so calls made before then do
     * nothing.
     */
    private var viewModel: PaymentViewModel? = null

    /**
     * Called once from onCreate with the response's remainingTime; each emitted Result goes to
     * updateTimer, which shows the text or closes the screen.
     */
    private fun startTimer(duration: Int) {
        viewModel?.startPrimaryTimer(duration)
        viewModel?.getPrimaryCountdown()?.observe(this) { updateTimer(it) }
    }

    /**
     * Hands the caller an Intent that carries the action and uri; every call in this class passes
     * true, so the activity closes right away.
     */
    private fun finishWithResult(resultCode: Int, action: String, uri: Uri?, shouldFinish: Boolean) {
        setResult(resultCode, Intent(action).setData(uri))
        if (shouldFinish) finish()
    }

    /**
     * Runs once, when the loaded response arrives. It reveals the form, hides the spinner, fills
     * in the merchant fields and binds the OTP and pay buttons to response.merchantToken, which
     * their listeners capture.
     */
    private fun showPaymentDetails(response: ApiResponse) {
        findViewById<LinearLayout>(R.id.root_view).fadeAnimation()
        findViewById<TextInputEditText>(R.id.edt_pan)?.apply {
            typeface = Font.OCRA.toTypeface(this@MobilePaymentGatewayActivity)
        }
        with(findViewById<ProgressBar>(R.id.progress_circular)) {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.txt_merchant_name).text =
            response.merchant.name
        findViewById<TextView>(R.id.txt_transaction_id).text =
            response.transactionId
        findViewById<ImageView>(R.id.img_psp).load(
            response.psp.logo
        )
        // Requests read the PAN through getDigits, not the field's raw text.
        findViewById<TextInputEditText>(R.id.edt_pan).addCardFormatter()
        findViewById<AppCompatButton>(R.id.btn_pay).text =
            response.amount.toCurrency(
                getString(
                    R.string.zalrodor_sdk_mpg_iir
                ),
                getString(
                    R.string.zalrodor_sdk_mpg_payment
                )
            )

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }

        findViewById<FrameLayout>(R.id.txt_cancel).setOnClickListener {
            finish()
        }

        // Focusing the date field opens ExpiryPickerSheet instead of allowing typing; the chosen
        // string is written back here, and validateAndPay later reads it with parseExpiryDate.
        findViewById<TextInputEditText>(R.id.edt_date).setupClickableFocus(object :
            ClickableFocusListener {
            override fun onFocus(view: View?, hasFocus: Boolean) {
                ExpiryPickerSheet().apply {
                    setOnDateSelected { date ->
                        findViewById<TextInputEditText>(R.id.edt_date).setText(date)
                    }
                    show(
                        supportFragmentManager,
                        ExpiryPickerSheet::class.java.name
                    )
                }
            }
        })

        findViewById<ButtonProgress>(R.id.btn_otp).setOnRateLimitClickListener(2, object :
            OnClickRateLimitListener {
            override fun onClick(view: View, rateLimit: Int) {
                // The button itself is passed so requestOtp can show progress on it and use its
                // tag as a lock.
                requestOtp(findViewById(R.id.btn_otp), response.merchantToken)
            }
        })

        findViewById<AppCompatButton>(R.id.btn_pay).setOnRateLimitClickListener(2, object :
            OnClickRateLimitListener {
            override fun onClick(view: View, rateLimit: Int) {
                validateAndPay(response.merchantToken)
            }
        })
    }

    private fun requestOtp(buttonProgress: ButtonProgress, token: String) {
        // A non-null tag means an OTP was sent and its countdown is still running, so repeat taps
        // are ignored until the countdown reports an error and clears the tag.
        if (buttonProgress.tag != null) return
        // The PAN must pass the Luhn check and the CVV field must be non-empty; for example, an
        // empty CVV shows the err_otp_empty toast and sends nothing.
        if (findViewById<TextInputEditText>(R.id.edt_pan).text.toString()
                .isValidLuhn() && !findViewById<TextInputEditText>(R.id.edt_cvv).isEmpty()
        ) {
            buttonProgress.startProgress()
            // Each accepted tap observes a fresh LiveData from requestCardToken; its callback
            // stops the progress and shows either the sent message or the OTP error message.
            viewModel?.requestCardToken(
                findViewById<TextInputEditText>(R.id.edt_pan).getDigits(),
                token
            )?.observe(this) { isSent: Boolean ->
                buttonProgress.stopProgress()
                var message: CharSequence = getString(
                    if (!isSent) R.string.zalrodor_sdk_mpg_err_otp else R.string.zalrodor_sdk_mpg_sent
                )
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                if (isSent) {
                    // The tag is set before the countdown starts, so the guard at the top of
                    // requestOtp blocks new requests for the whole countdown.
                    buttonProgress.tag = true
                    viewModel?.startSecondaryTimer()
                    viewModel?.getSecondaryCountdown()?.observe(this) { result: Result<*> ->
                        val value = result.getOrNull()
                        if (result.exceptionOrNull() == null) {
                            // On success, the emitted value is shown as the button's label.
                            buttonProgress.text = (value as String?)!!
                        } else {
                            // An error result marks the end of the countdown: clearing the tag
                            // re-enables OTP requests, and the label returns to the OTP text.
                            buttonProgress.tag = null
                            buttonProgress.text = this.getString(R.string.zalrodor_sdk_mpg_otp)
                        }
                    }
                }
            }
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.zalrodor_sdk_mpg_err_otp_empty),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Checks PAN, then PIN, then CVV, and the first failure picks the message; for example, a
     * valid PAN with a 4-character PIN shows invalid_pin even if the CVV is also wrong.
     */
    private fun validateAndPay(token: String) {
        val invalidPan =
            findViewById<TextInputEditText>(R.id.edt_pan).isEmpty() || !findViewById<TextInputEditText>(
                R.id.edt_pan
            ).text.toString().isValidLuhn()
        // Counts the characters in the field's text: the PIN must be 5 to 12 inclusive and the
        // CVV2 3 or 4, so a 13-character PIN or a 2-character CVV fails.
        val invalidPin: Boolean =
            findViewById<TextInputEditText>(R.id.edt_pin).text!!.length < 5 || findViewById<TextInputEditText>(
                R.id.edt_pin
            ).text!!.length > 12
        val invalidCvv: Boolean =
            findViewById<TextInputEditText>(R.id.edt_cvv).text!!.length < 3 || findViewById<TextInputEditText>(
                R.id.edt_cvv
            ).text!!.length > 4
        // parseExpiryDate may return null, and the payment branch below runs only for a non-null
        // date whose isValid is true.
        val expiryDate =
            findViewById<TextInputEditText>(R.id.edt_date).parseExpiryDate()
        val message: String = if (invalidPan) getString(
            R.string.zalrodor_sdk_mpg_invalid_pan
        ) else if (invalidPin) getString(R.string.zalrodor_sdk_mpg_invalid_pin) else if (invalidCvv) getString(
            R.string.zalrodor_sdk_mpg_invalid_cvv2
        ) else {
            if (!invalidCvv && !invalidPan && !invalidPin && expiryDate != null && expiryDate.isValid) {
                // The tags, not the visible text, hold the values the secure keyboard reported
                // through keyWatcher; toString turns them into the block strings sent in
                // PayParams.
                val pinBlock: String = findViewById<TextInputEditText>(
                    R.id.edt_pin
                ).tag.toString()
                val cvv2Block: String = findViewById<TextInputEditText>(
                    R.id.edt_cvv
                ).tag.toString()
                val payParams = PayParams(
                    merchantToken = token,
                    pan = findViewById<TextInputEditText>(
                        R.id.edt_pan
                    ).getDigits(),
                    pinBlock = pinBlock,
                    cvv2Block = cvv2Block,
                    expYear = expiryDate.year,
                    expMonth = expiryDate.month
                )
                // The form fades out and the spinner appears before the request; on error both are
                // reversed, so the user can edit and try again.
                findViewById<LinearLayout>(R.id.root_view).fadeAnimation(isReverse = true)
                findViewById<ProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
                viewModel?.requestPayment(payParams)?.observe(this) { result: Result<*> ->
                    val value = result.getOrNull()
                    val exceptionOrNull = result.exceptionOrNull()
                    if (exceptionOrNull == null) {
                        // On success, the Uri from the view model goes back with RESULT_OK and the
                        // activity finishes.
                        finishWithResult(
                            Activity.RESULT_OK,
                            "com.zalrodor.provider.mpg.payment.result",
                            value as Uri?,
                            true
                        )
                    } else {
                        findViewById<LinearLayout>(R.id.root_view).fadeAnimation(isReverse = false)
                        findViewById<ProgressBar>(R.id.progress_circular).visibility =
                            View.INVISIBLE
                        showError(exceptionOrNull)
                    }
                }
            }
            // Once all three field checks have passed, this return means the toast below only ever
            // shows one of the three field messages.
            return
        }
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * ErrorMapper turns the throwable into a local message, which is shown as a long toast.
     */
    private fun showError(throwable: Throwable) {
        Toast.makeText(
            this,
            ErrorMapper().parse(throwable).getZalroDorLocalMessage(),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * With no saved cards, the picker button is hidden and no listeners are added; otherwise the
     * PAN field's focus and click both lead to showCardsSheet.
     */
    private fun setupCardPicker(list: List<BankCard>?) {
        if (list.isNullOrEmpty()) {
            findViewById<AppCompatImageView>(R.id.btn_cards).visibility = View.GONE
            return
        }

        // A local flag shared by the nested function and the delayed reset below; focus and click
        // both call showCardsSheet, so it must outlive a single call.
        var canShowBottomSheet = true

        fun showCardsSheet() {
            // The sheet opens only when the PAN field is focused, the flag is set and the field is
            // empty, so a field that already holds a number never reopens it.
            val shouldShow = findViewById<TextInputEditText>(R.id.edt_pan).run {
                return@run isFocused and canShowBottomSheet and
                        isEmpty()
            }

            if (!shouldShow) return

            CardIssuerSheet.create(list)
                .apply {
                    showSheet(supportFragmentManager)
                    // Choosing a card fills the PAN, writes the expiry as "month / year" and moves
                    // focus to the CVV. After 100 ms the soft keyboard is requested for the PAN
                    // field, whether or not a card was chosen.
                    setOnCardSelected(object : (BankCard?) -> Unit {
                        override fun invoke(card: BankCard?) {
                            if (card != null) {
                                findViewById<TextInputEditText>(R.id.edt_pan).setFormattedPan(card.pan)
                                findViewById<TextInputEditText>(R.id.edt_date).text =
                                    Editable.Factory.getInstance()
                                        .newEditable("${card.expMonth} / ${card.expYear}")
                                findViewById<TextInputEditText>(R.id.edt_cvv).requestFocus()
                            }
                            with(findViewById<TextInputEditText>(R.id.edt_pan)) {
                                postDelayed({
                                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                                        this,
                                        InputMethodManager.SHOW_IMPLICIT
                                    )
                                }, 100)
                            }
                        }
                    })
                }

            // Clearing the flag right after showing means that a second call from the other
            // listener, within the window below, opens no extra sheet.
            canShowBottomSheet = false

            /*
             * After a 2.5-second delay,
             * re-enable the bottom sheet so it can be shown again when needed.
             */
            with(findViewById<TextInputEditText>(R.id.edt_pan)) {
                postDelayed({
                    canShowBottomSheet = true
                }, 2500L)
            }
        }

        findViewById<TextInputEditText>(R.id.edt_pan).run {
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) showCardsSheet()
            }
            setOnClickListener { showCardsSheet() }
        }
    }

    /**
     * Created in setupKeyboard from the response's keyboardKey; until then, focusListener's show
     * call is skipped.
     */
    private var sheet: SafeKeyboardSheet? = null
    private fun setupKeyboard(keyboardKey: String) {
        this.sheet = SafeKeyboardSheet(supportFragmentManager, keyboardKey)
        findViewById<TextInputEditText>(R.id.edt_pin).setupClickableFocus(this.focusListener)
        findViewById<TextInputEditText>(R.id.edt_cvv).setupClickableFocus(this.focusListener)
    }

    /**
     * Shared by the PIN and CVV fields: it opens the secure sheet bound to the focused field with
     * keyWatcher, takes focus from the date and PAN fields, and scrolls after 500 ms.
     */
    private val focusListener: ClickableFocusListener =
        object : ClickableFocusListener {
            private fun scrollTo(activity: MobilePaymentGatewayActivity, view: View) {
                activity.findViewById<ScrollView>(R.id.scrollView)
                    .smoothScrollBy(0, view.bottom + 100)
                view.requestFocus()
            }

            override fun onFocus(view: View?, hasFocus: Boolean) {
                view?.postDelayed({ scrollTo(this@MobilePaymentGatewayActivity, view) }, 500L)
                sheet?.show(
                    view as EditText,
                    keyWatcher
                )
                findViewById<TextInputEditText>(R.id.edt_date).clearFocus()
                findViewById<TextInputEditText>(R.id.edt_pan).clearFocus()
            }
        }

    /**
     * Stores each value the sheet reports in the matching field's tag, which validateAndPay reads
     * as pinBlock or cvv2Block; changes from any other view are ignored.
     */
    private val keyWatcher: KeyboardWatcher = object : KeyboardWatcher {
        override fun onChange(view: View, value: String) {
            when {
                view == findViewById<TextInputEditText>(R.id.edt_pin) -> {
                    findViewById<TextInputEditText>(R.id.edt_pin).tag = value
                }

                view == findViewById<TextInputEditText>(R.id.edt_cvv) -> {
                    findViewById<TextInputEditText>(R.id.edt_cvv).tag = value
                }

                else -> {}
            }
        }

        override fun onKeyPress(view: View, action: Int) {
            // NEXT walks backward through the form, CVV to PIN to date, closing the sheet at each
            // step; DONE, or NEXT from any other field, only closes the sheet.
            when (action) {
                EditorInfo.IME_ACTION_NEXT -> when {
                    findViewById<TextInputEditText>(R.id.edt_pin).isFocused -> {
                        sheet?.dismissAllowingStateLoss()
                        findViewById<TextInputEditText>(R.id.edt_date).requestFocus()
                    }

                    findViewById<TextInputEditText>(R.id.edt_cvv).isFocused -> {
                        sheet?.dismissAllowingStateLoss()
                        findViewById<TextInputEditText>(R.id.edt_pin).requestFocus()
                    }

                    else -> sheet?.dismissAllowingStateLoss()
                }

                EditorInfo.IME_ACTION_DONE -> sheet?.dismissAllowingStateLoss()
                else -> {}
            }
        }
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        supportActionBar?.hide()
        // FLAG_SECURE covers the whole window, so the card fields cannot be captured in
        // screenshots or shown on non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.sdk_shaparak_mpg_activity)
        // Applies the Light font to the whole view tree; onStart then sets OCRA again on the PAN
        // field.
        ViewPumper.pump(window.decorView, Font.Light)
        viewModel =
            ViewModelProvider(this)[PaymentViewModel::class.java]
                .also {
                    // The intent's data is handed to the view model, and the result of that
                    // callback decides whether the screen is shown or closed.
                    it.handleCallback(intent.data)?.observe(this) {
                        // Inside run, this is the exception and it is the Result; a non-null
                        // exception wins and cancels. Only when it is null is the response used,
                        // and if both are null, nothing happens.
                        it.exceptionOrNull().run {
                            it
                                .getOrNull()
                                .let { apiResponse: ApiResponse? ->
                                    this?.run {
                                        finishWithResult(Activity.RESULT_CANCELED,
                                            "com.zalrodor.provider.mpg.payment.result",
                                            null,
                                            true)
                                    } ?: apiResponse?.run {
                                        showPaymentDetails(this)
                                        setupCardPicker(this.cards)
                                        // Creates the sheet that focusListener shows for the PIN
                                        // and CVV fields.
                                        setupKeyboard(this.keyboardKey)
                                        startTimer(this.remainingTime)
                                    }
                                }
                        }
                    }
                }
    }

    override fun onResume() {
        super.onResume()
        // Hides the system keyboard on every resume; PIN and CVV are typed through the secure
        // sheet instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate's ViewPumper pass, so the PAN keeps OCRA, even before a response
        // arrives.
        findViewById<TextInputEditText>(R.id.edt_pan)?.typeface =
            Font.OCRA.toTypeface(this)
    }


    /**
     * Success shows the emitted text. An error finishes without calling setResult, so the caller
     * gets the default RESULT_CANCELED unless a result was already set.
     */
    private fun updateTimer(result: Result<*>) {
        val value: String? = result.getOrNull() as? String
        if (result.exceptionOrNull() == null) {
            findViewById<TextView>(R.id.txt_timer).text = value
        } else {
            finish()
        }
    }
}
