package com.zalrodor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quareto.spy.Activity.ActivityZalroDorGift
import com.quareto.spy.library.SSSP
import com.quareto.standin.GatewayPaidInTests
import com.quareto.standin.StandInServer
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.billing.purchase.SkuPurchase
import com.zalrodor.billing.sku.SkuPurchased
import com.zalrodor.billing.sku.SkuQueryParams
import com.zalrodor.contract.Contract
import com.zalrodor.contract.Menu
import com.zalrodor.contract.Wallet
import com.zalrodor.provider.R
import com.zalrodor.provider.core.future.FutureCompletionListener
import com.zalrodor.provider.core.future.TaskResult
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.core.view.toCurrency
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.provider.repository.AuthorityRepositoryImpl
import com.zalrodor.provider.view.adapters.ContractAdapter
import com.zalrodor.provider.viewModel.ContractFragmentViewModel
import com.zalrodor.provider.viewModel.MasterBottomSheetViewModel
import com.zalrodor.toolbox.ListenerHolder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The payment sheet on the gateway stand-in, started the way the game and an SDK caller start it. */
@RunWith(RobolectricTestRunner::class)
class BillingFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StandInServer.start()

    /**
     * Polls until condition holds and fails with what after 15 s of wall time. Each round advances
     * the main looper's clock by 20 ms, which runs posted and delayed UI work. It also sleeps 20
     * ms of real time, so work off the main thread can finish.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Yields null until the tagged child fragment's view exists. A waitFor on it therefore ends
     * only once the page is shown, and requireView after it cannot throw.
     */
    private fun Fragment.child(tag: String): Fragment? = childFragmentManager.findFragmentByTag(tag)?.takeIf { it.view != null }

    /** Taps a pack of the game's credit screen and opens the sheet it launches. */
    private fun openSheetFromGame(): Fragment {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        val gift = Robolectric.buildActivity(ActivityZalroDorGift::class.java).setup().get()
        gift.findViewById<View>(R.id.rl_purchase_kt_30).performClick()
        // nextStartedActivity takes the intent the tap fired, and openSheet first checks that it
        // targets LauncherActivity.
        return openSheet(shadowOf(gift).nextStartedActivity)
    }

    private fun openSheet(intent: Intent): Fragment {
        assertEquals(LauncherActivity::class.java.name, intent.component?.className)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // The !! ends the test at once if LauncherActivity did not add the sheet during setup.
        return launcher.supportFragmentManager.findFragmentByTag("MasterBottomSheet")!!
    }

    @Test
    fun packTapOpensTheSheetWithTheCheckoutAndTheCardMethodGoesToTheGateway() {
        val sheet = openSheetFromGame()
        waitFor("payment methods") { sheet.child("PaymentMethodsFragment") != null }

        val header = sheet.child("PaymentHeaderFragment")!!.requireView()
        assertEquals("Merchant 00000000", header.findViewById<TextView>(R.id.txt_merchant).text.toString())
        assertEquals(279999L.toCurrency(app.getString(R.string.zp_sdk_toman)), header.findViewById<TextView>(R.id.txt_amount).text.toString())
        assertEquals(36, header.findViewById<TextView>(R.id.txt_authority).text.length)

        val list = sheet.child("PaymentMethodsFragment")!!.requireView() as RecyclerView
        waitFor("method rows") { list.childCount == 1 }
        assertEquals("Bank card", list.getChildAt(0).findViewById<TextView>(R.id.txt_title).text.toString())

        // Tapping the single row, the card method, opens the ShetabPaymentProviderFragment page.
        list.getChildAt(0).performClick()
        waitFor("card page") { sheet.child("ShetabPaymentProviderFragment") != null }
        val pay = sheet.child("ShetabPaymentProviderFragment")!!.requireView().findViewById<ButtonProgress>(R.id.btn_pay)
        // a tap once the authority's time is up shows the refusal and stops the progress
        val authority = header.findViewById<TextView>(R.id.txt_authority).text.toString()
        // age subtracts 15 × 60 × 1000 = 900,000 ms from the payment's createdAt, so the request
        // looks 15 minutes old. The matching call with −15 × 60 adds the same amount back before
        // the second tap.
        GatewayPaidInTests.age(authority, 15 * 60)
        pay.performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.zp_sdk_error_TransactionInvalidSession) }
        // The refusal must also turn the button's progress off.
        assertEquals(false, pay.progressVisibility)
        GatewayPaidInTests.age(authority, -15 * 60)
        pay.performClick()
        val launcher = sheet.requireActivity()
        // Waits until the second tap has started an activity; peek leaves it queued, so
        // nextStartedActivity below still takes it.
        waitFor("gateway") { shadowOf(launcher).peekNextStartedActivity() != null }
        val next = shadowOf(launcher).nextStartedActivity
        // The gateway link uses the zmpg scheme, and its token query parameter is reused in the
        // result below.
        assertEquals("zmpg", next.data?.scheme)

        // the gateway screen hands its pay result back; the stand-in's verification answers unpaid
        var failure: Throwable? = null
        // The listener is registered before the result is delivered, so it is in place when the
        // purchase task ends; !! fails if no purchase task was set.
        ListenerHolder.purchaseTask!!.addOnCompleteListener { failure = it.failure }
        // The result carries the token from the started link and the header's amount, 279999. Even
        // with status=OK in the link, the test expects the unpaid toast and a failed task.
        shadowOf(launcher).receiveResult(next, Activity.RESULT_OK, Intent(MasterBottomSheetViewModel.ACTION_MOBILE_PAYMENT_GATEWAY_MPG_RESULT,
            Uri.parse("//zalrodor.com?id=SID-1&token=${next.data!!.getQueryParameter("token")}&amount=279999&status=OK")))
        waitFor("unpaid") { ShadowToast.getTextOfLatestToast() == "The payment was not made." }
        assertNotNull(failure)
    }

    @Test
    fun aCallersContractListsItsWalletsAndATransferEndsOnTheUnpaidVerification() {
        var failure: Throwable? = null
        // The ShopWallets Menu adds a second method row after the card. The anonymous listener
        // stores the task's failure for the check below.
        ZalroDorBillingClient.newBuilder(app).setContract(ShopWallets()).build().launchBillingFlow(
            Purchase.newBuilder().asPaymentRequest("0".repeat(36), 150000, "https://shop.example/", "credit").build(),
            object : FutureCompletionListener<Receipt> {
                override fun onComplete(task: TaskResult<Receipt>) { failure = task.failure }
            })
        // launchBillingFlow started LauncherActivity through the application, so the intent is
        // read from the application's shadow.
        val sheet = openSheet(shadowOf(app).nextStartedActivity)
        // The nullable cast lets the condition read false rather than throw while the fragment or
        // its view is still missing.
        waitFor("payment methods") { (sheet.child("PaymentMethodsFragment")?.view as RecyclerView?)?.childCount == 2 }
        val methods = sheet.child("PaymentMethodsFragment")!!.requireView() as RecyclerView
        assertEquals("Shop wallet", methods.getChildAt(1).findViewById<TextView>(R.id.txt_title).text.toString())
        methods.getChildAt(1).performClick()

        // The two wallet rows come from the answer to the contract's walletList address.
        waitFor("wallets") { sheet.child("ContractFragment")?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.childCount == 2 }
        val page = sheet.child("ContractFragment")!!.requireView()
        page.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        // The pay tap is made with the first wallet selected; the contract's transfer builds its
        // address from the wallet index and the authority.
        page.findViewById<View>(R.id.btn_pay).performClick()
        waitFor("unpaid") { ShadowToast.getTextOfLatestToast() == "The payment was not made." }
        assertNotNull(failure)

        // a wallet taken off the list leaves the other; a transfer without an authority ends as a failure
        val wallets = page.findViewById<RecyclerView>(R.id.recycler_view).adapter as ContractAdapter
        // remove finds the item by an equal Wallet, so this value must match one of the two listed
        // rows; the count drops from 2 to 1.
        wallets.remove(Wallet(1, "Toman", "T", "#2E7D32", 0f))
        assertEquals(1, wallets.itemCount)
        // A new view model, with no screen behind it, is asked for a transfer with a null
        // authority; its value is polled until it holds a failure.
        val refused = ContractFragmentViewModel(ShopWallets()).transfer(1, null)
        waitFor("the refused transfer") { refused.value?.isFailure == true }
    }

    @Test
    fun purchaseHistoryThroughTheClientListsOnlyAPurchaseSetPaid() {
        val client = ZalroDorBillingClient.newBuilder(app).build()
        // Returns the authorities of pack-35's purchases. success!! throws if the query itself
        // failed, so an error cannot pass as an empty list.
        fun history(): List<String?> {
            var result: TaskResult<List<SkuPurchased>>? = null
            client.querySkuPurchased(SkuQueryParams("pack-35")).addOnCompleteListener { result = it }
            waitFor("history") { result != null }
            return result!!.success!!.map { it.authority }
        }
        assertEquals(emptyList<String>(), history())
        // A new authority is requested straight through the repository, without the sheet, then
        // marked paid. Only after that does it show in the history.
        val authority = runBlocking { AuthorityRepositoryImpl().getSkuAuthority("pack-35", "Sara", "09120000000", null, null) }
        GatewayPaidInTests.markPaid(authority)
        assertEquals(listOf(authority), history())
    }

    @Test
    fun onlyAReceiptSetPaidReachesTheGameWhichAddsItsCredit() {
        val sheet = openSheetFromGame()
        waitFor("checkout") { sheet.child("PaymentHeaderFragment") != null }
        // The authority is read from the header fragment's arguments under the EXTRA_AUTHORITY
        // key.
        val authority = sheet.child("PaymentHeaderFragment")!!.requireArguments().getString("EXTRA_AUTHORITY")!!
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        // the stand-in answers unpaid: no receipt, no credit
        assertEquals(0, SSSP.getInstance(app).getInt("moneyKey", 0))

        GatewayPaidInTests.markPaid(authority)
        // Once the authority is marked paid, the game's stored moneyKey must reach 35000, and then
        // the receipt page must show the success status.
        waitFor("credit") { SSSP.getInstance(app).getInt("moneyKey", 0) == 35000 }
        waitFor("receipt") { sheet.child("ReceiptFragment") != null }
        val receipt = sheet.child("ReceiptFragment")!!.requireView()
        assertEquals(app.getString(R.string.zp_sdk_status_true), receipt.findViewById<TextView>(R.id.txt_status).text.toString())
    }

    @Test
    fun skuFormChecksRequiredFieldsAndTheCouponSheetRefusesABadCoupon() {
        // Any completion of this flow, paid or failed, throws AssertionError from the listener.
        ZalroDorBillingClient.newBuilder(app).build().launchBillingFlow(SkuPurchase("pack-35"),
            object : FutureCompletionListener<Receipt> {
                override fun onComplete(task: TaskResult<Receipt>) = throw AssertionError("nothing is paid")
            })
        val sheet = openSheet(shadowOf(app).nextStartedActivity)
        waitFor("product form") { sheet.child("SkuDetailsFragment") != null }
        val form = sheet.child("SkuDetailsFragment")!!
        val page = form.requireView()

        // Tapping continue with no name entered gives the name-required toast, and the description
        // field stays hidden.
        page.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals(app.getString(R.string.zp_sdk_sku_payment_provider_name_require_err), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, page.findViewById<View>(R.id.edt_description).visibility)

        page.findViewById<View>(R.id.coupon_layout).performClick()
        // The coupon sheet is a child of the form fragment, not of the sheet, so it is looked up
        // on form.
        waitFor("coupon sheet") { form.child("SkuCouponBottomSheet") != null }
        val coupon = form.child("SkuCouponBottomSheet")!!.requireView()
        coupon.findViewById<AppCompatEditText>(R.id.edt_coupon).setText("BAD")
        coupon.findViewById<View>(R.id.btn_continue).performClick()
        // Refusing BAD must also clear the coupon field and leave coupon_layout visible.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.zp_sdk_coupon_failure) }
        assertEquals("", coupon.findViewById<AppCompatEditText>(R.id.edt_coupon).text.toString())
        assertNotNull(page.findViewById<View>(R.id.coupon_layout).takeIf { it.visibility == View.VISIBLE })
    }
}

/** A caller's contract: its wallet service is the merchant's server (MerchantRoutes). */
private class ShopWallets : Contract() {
    /**
     * The answer at this address lists the two wallets the test expects.
     */
    override val walletList = "https://shop.example/wallets/player-1.json"
    /**
     * The index and the authority go into the query string as they are, so a null authority
     * becomes the text "null".
     */
    override fun transfer(index: Int, authority: String?) = "https://shop.example/wallets/player-1/transfer?wallet=$index&authority=$authority"
    /**
     * The menu title is the row text the test looks for in the method list.
     */
    override val menu = Menu("Shop wallet", "Pay from a shop wallet")
}
