/*
 * Shows three purchase tiles and, after a successful payment through the ZalroDor billing client,
 * adds a fixed credit to an integer stored under "moneyKey" through SSSP. onCreate inflates the
 * layout, reads the merchant id from the billing library's string resources and builds one client
 * that all three click handlers share. Each handler builds a payment request, launches the billing
 * flow and, in the completion callback, reads the balance, logs it and writes it back raised by
 * that tile's credit. A failed payment only prints its stack trace.
 */
package com.quareto.spy.Activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.quareto.spy.R
import com.quareto.spy.library.SSSP
import com.zalrodor.ZalroDorBillingClient
import com.zalrodor.billing.purchase.Purchase
import com.zalrodor.client.BillingClientStateListener
import com.zalrodor.client.ClientState
import com.zalrodor.provider.core.future.FutureCompletionListener
import com.zalrodor.provider.core.future.TaskResult
import com.zalrodor.provider.model.response.Receipt

class ActivityZalroDorGift : AppCompatActivity() {
    /**
     * Used by the Log.d calls in the purchase callbacks; the disconnect message is logged under
     * its own tag, "TAG_INAPP".
     */
    val TAG = "ActivityPoolakey_log"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poolakey_gift)
        val merchantId = getString(com.zalrodor.provider.R.string.zp_sdk_merchant_id)

        // The as? cast yields null if the id is missing or is not a RelativeLayout, and the ?.
        // calls below then attach no handler to that tile.
        val rl_purchase_kt_30 = findViewById<View>(R.id.rl_purchase_kt_30) as? RelativeLayout
        val rl_purchase_kt_60 = findViewById<View>(R.id.rl_purchase_kt_60) as? RelativeLayout
        val rl_purchase_kt_100 = findViewById<View>(R.id.rl_purchase_kt_100) as? RelativeLayout

        // Built once in onCreate and captured by all three click lambdas, so every purchase goes
        // through this client and its listener.
        val zalroDorClient: ZalroDorBillingClient = ZalroDorBillingClient.newBuilder(this)
            .enableShowInvoice()
            .setListener(
                object : BillingClientStateListener {
                // The reported state is ignored, so the tiles stay clickable whatever setup result
                // arrives.
                override fun onClientSetupFinished(state: ClientState) {
                    // use useful state here
                }
                override fun onClientServiceDisconnected() {
                    Log.v("TAG_INAPP","Billing client Disconnected")
                }
            }
            )
                .setNightMode(2) // 1 light 2 dark view
                .build()

        // The request amount (279999) and the credit added on success (35000) are separate
        // literals, so changing one leaves the other as it is.
        rl_purchase_kt_30?.setOnClickListener{
            val request =
                Purchase.newBuilder().asPaymentRequest(
                    merchantId, 279999, "https://shop.example/", "35 تومان اعتبار")
                    .build()

            zalroDorClient.launchBillingFlow(request, object : FutureCompletionListener<Receipt> {
                override fun onComplete(task: TaskResult<Receipt>) {
                    if (task.isSuccess) {
                        val receipt = task.success
                        // getInt defaults to 0, so the first purchase on a fresh install stores
                        // exactly 35000, and a balance of 10000 becomes 45000.
                        val real_p = SSSP.getInstance(this@ActivityZalroDorGift).getInt("moneyKey", 0)
                        Log.d(TAG, "real_p 1 : $real_p")
                        SSSP.getInstance(this@ActivityZalroDorGift).putInt("moneyKey", real_p + 35000)
                    } else {
                        val error = task.failure
                        // failure may be null, and the safe call then does nothing; the stored
                        // balance is left unchanged on any failure.
                        error?.printStackTrace()
                    }
                }
            }
            )
        }

        rl_purchase_kt_60?.setOnClickListener{
            val request =
                Purchase.newBuilder().asPaymentRequest(
                    merchantId, 379999, "https://shop.example/",  "60 تومان اعتبار")
                    .build()

            zalroDorClient.launchBillingFlow(request, object : FutureCompletionListener<Receipt> {
                override fun onComplete(task: TaskResult<Receipt>) {
                    if (task.isSuccess) {
                        val receipt = task.success
                        val real_p = SSSP.getInstance(this@ActivityZalroDorGift).getInt("moneyKey", 0)
                        Log.d(TAG, "real_p 1 : $real_p")
                        // Same read-then-write as the 35000 tile; for example, a balance of 35000
                        // becomes 95000.
                        SSSP.getInstance(this@ActivityZalroDorGift).putInt("moneyKey", real_p + 60000)
                    } else {
                        val error = task.failure
                        error?.printStackTrace()
                    }
                }
            }
            )

        }

        rl_purchase_kt_100?.setOnClickListener{
            val request =
                Purchase.newBuilder().asPaymentRequest(
                    merchantId, 479999, "https://shop.example/",  "100 تومان اعتبار").build()

            zalroDorClient.launchBillingFlow(request, object : FutureCompletionListener<Receipt> {
                override fun onComplete(task: TaskResult<Receipt>) {
                    if (task.isSuccess) {
                        val receipt = task.success
                        val real_p = SSSP.getInstance(this@ActivityZalroDorGift).getInt("moneyKey", 0)
                        Log.d(TAG, "real_p 1 : $real_p")
                        // For example, a stored balance of 60000 becomes 160000 after this tile.
                        SSSP.getInstance(this@ActivityZalroDorGift).putInt("moneyKey", real_p + 100000)
                    } else {
                        val error = task.failure
                        error?.printStackTrace()
                    }
                }
            }
            )
        }

    }
}
