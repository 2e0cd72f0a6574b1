/*
 * Opens a payment gateway for a ShetabResponse by appending token, params, otp and authority as
 * query parameters to its endpoint. A zmpg URI is started for result in the MPG activity, but only
 * when that activity can be resolved. An https URI opens in a Custom Tab. Any other scheme falls
 * back to a Custom Tab on a start-pay page built from the authority.
 */
package com.zalrodor.toolbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import com.zalrodor.provider.model.response.ShetabResponse

class ShetabRouter(private val context: FragmentActivity) {

    companion object {
        private val PARAMS_KEY = "params"
        private val TOKEN_KEY = "token"
        private val OTP_KEY = "otp"
        private val AUTHORITY_KEY = "authority"
        val MPG_COMPONENT_NAME = "com.zalrodor.provider.mpg.MobilePaymentGatewayActivity"
    }

    fun apply(it: ShetabResponse) {
        val builder = Uri.parse(it.endpoint)
            .buildUpon()
        builder.appendQueryParameter(TOKEN_KEY, it.params?.token)
        builder.appendQueryParameter(PARAMS_KEY, it.params?.params)
        builder.appendQueryParameter(OTP_KEY, it.params?.harim)
        builder.appendQueryParameter(AUTHORITY_KEY, it.authority)
        val gateway = builder.build()
        if (hasMpg && gateway.scheme == "zmpg") {
            val intent = mpgIntent
                .apply {
                    data = gateway
                }
            // The result returns to the activity's onActivityResult under request code 1002.
            context.startActivityForResult(intent, 1002)
        } else if (gateway.scheme == "https") {
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(context, gateway)
        } else {
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(context, Uri.parse("https://gateway.example/pg/StartPay/${it.authority}"))
        }
    }

    private val mpgIntent: Intent
        get() = Intent(context, Class.forName(ShetabRouter.MPG_COMPONENT_NAME))

    private val hasMpg: Boolean
        get() = try {
            Intent(context, Class.forName(ShetabRouter.MPG_COMPONENT_NAME))
                .resolveActivityInfo(context.packageManager, 0) != null
        } catch (e: Exception) {
            false
        }

}
