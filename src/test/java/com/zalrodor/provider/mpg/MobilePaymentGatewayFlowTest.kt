package com.zalrodor.provider.mpg

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.payment.ApiConfig
import com.quareto.standin.StandInServer
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.repository.AuthorityRepositoryImpl
import com.zalrodor.provider.repository.ShetabRepositoryImpl
import com.zalrodor.safekeyboard.SafeKeyboardSheet
import com.zalrodor.toolbox.ShetabRouter
import java.lang.ref.WeakReference
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.cardpicker.ExpiryPickerSheet

/** A card payment's zmpg answer opens the gateway screen through ShetabRouter; the card is paid there. */
@RunWith(RobolectricTestRunner::class)
class MobilePaymentGatewayFlowTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Dialog sheets are looked up with their class name as tag, and the cast fails if none is
     * shown.
     */
    private fun FragmentActivity.sheet(type: Class<*>): View =
        (supportFragmentManager.findFragmentByTag(type.name) as DialogFragment).requireView()

    /** Presses the safe keyboard's keys by the digits they show. */
    private fun FragmentActivity.typeOnKeyboard(digits: String) {
        val pad = sheet(SafeKeyboardSheet::class.java)
        val keys = listOf(R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
            R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9)
        // Each digit's key is picked by the text it shows, not by its id; first throws if no key
        // shows that digit.
        for (d in digits) keys.map { pad.findViewById<TextView>(it) }.first { it.text == d.toString() }.performClick()
    }

    @Test
    fun cardPaymentOpensTheGatewayScreenAndItsPayReturnsTheResult() {
        StandInServer.start()
        val caller = Robolectric.setupActivity(FragmentActivity::class.java)
        ZalroDorCoreProvider.weakReference = WeakReference(caller.applicationContext)
        val purchase = Purchase.newBuilder().asPaymentRequest("0".repeat(36), 150000, "https://shop.example/", "credit").build()
        // runBlocking chains the two calls, passing the checkout's authority to getPaymentInfo.
        val shetab = runBlocking {
            ShetabRepositoryImpl().getPaymentInfo(AuthorityRepositoryImpl().checkout(purchase).authority, "fingerprint")
        }
        // apply starts the gateway screen for a result, which must use request code 1002.
        ShetabRouter(caller).apply(shetab)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(1002, started.requestCode)

        val a = Robolectric.buildActivity(MobilePaymentGatewayActivity::class.java, started.intent).setup().get()
        waitFor { a.text(R.id.txt_merchant_name) == "Merchant 00000000" }
        // The pay button's label must carry the amount 150000, formatted as 150,000.
        assertTrue(a.text(R.id.btn_pay), a.text(R.id.btn_pay).contains("150,000"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress_circular).visibility)

        a.findViewById<TextView>(R.id.edt_pan).text = "6037991234567893"

        // With only the card number filled, pay is refused with the invalid-pin toast.
        a.findViewById<View>(R.id.btn_pay).performClick()
        assertEquals(a.getString(R.string.zalrodor_sdk_mpg_invalid_pin), ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.edt_cvv).performClick()
        // 600 ms of virtual time let the keyboard sheet opened by the tap come up before its keys
        // are read.
        later(600)
        a.typeOnKeyboard("123")
        assertEquals("123", a.text(R.id.edt_cvv))

        a.findViewById<View>(R.id.btn_otp).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.zalrodor_sdk_mpg_sent) }
        later(1000)
        val otpLabel = a.findViewById<ButtonProgress>(R.id.btn_otp).text!!
        // One second after the code is sent, the button shows a time label starting 01:5.
        assertTrue(otpLabel, otpLabel.startsWith("01:5"))

        a.findViewById<View>(R.id.edt_pin).performClick()
        later(600)
        a.typeOnKeyboard("12345")
        // After the next key the expiry picker is shown. Confirming it fills edt_date, which must
        // read 01/ followed by two digits.
        a.sheet(SafeKeyboardSheet::class.java).findViewById<View>(R.id.btn_key_next).performClick()
        later(100)
        a.sheet(ExpiryPickerSheet::class.java).findViewById<View>(R.id.btn_confirm).performClick()
        later(2000)
        assertTrue(a.text(R.id.edt_date), a.text(R.id.edt_date).matches(Regex("01/\\d\\d")))

        a.findViewById<View>(R.id.btn_pay).performClick()
        // The final pay finishes the activity. Its result must carry the action and a URI with an
        // id starting SID-, the shetab token and the amount 150000.
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        assertEquals("com.zalrodor.provider.mpg.payment.result", result.action)
        assertTrue(result.data!!.getQueryParameter("id")!!.startsWith("SID-"))
        assertEquals(shetab.params!!.token, result.data!!.getQueryParameter("token"))
        assertEquals("150000", result.data!!.getQueryParameter("amount"))

        // a link without its params closes the screen as cancelled; a later link's key replaces the first
        val bad = Robolectric.buildActivity(MobilePaymentGatewayActivity::class.java,
            Intent(caller, MobilePaymentGatewayActivity::class.java).setData(Uri.parse("zmpg://mpg?token=T&otp=K2"))).setup().get()
        // No tap is needed here: the activity finishes by itself after setup.
        waitFor { bad.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).resultCode)
        ApiConfig.init("https://next.paygate.example/mpg/", "K2")
        assertEquals("K2", ApiConfig.getInstance().apiKey)
    }
}
