/*
 * Hosts the billing bottom sheet in its own activity and reports its lifecycle to the listener
 * held in ListenerHolder. start launches the activity with the caller's bundle as extras and sets
 * a process-wide running flag. onCreate applies the dark or light theme, shows MasterBottomSheet
 * with those extras and reports SERVICE_INITIALIZED, while onDestroy clears the flag and reports a
 * disconnect. Activity results are passed to every fragment, including nested ones. A deep link
 * delivered to onNewIntent is turned into a callback URL, which WebHook.call receives on the IO
 * dispatcher.
 */
package com.zalrodor

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.zalrodor.client.ClientState
import com.zalrodor.provider.core.threading.newScope
import com.zalrodor.provider.R
import com.zalrodor.provider.view.bottomSheets.MasterBottomSheet
import com.zalrodor.toolbox.ListenerHolder
import com.zalrodor.toolbox.WebHook
import com.zalrodor.toolbox.ternary
import kotlinx.coroutines.Dispatchers

internal class LauncherActivity : AppCompatActivity() {

    override fun onDestroy() {
        super.onDestroy()
        // running lives in the companion, so clearing it here lets the next start skip the
        // SERVICE_ALREADY_RUNNING report.
        running = false
        ListenerHolder.billingClientStateListener?.onClientServiceDisconnected()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only an exact MODE_NIGHT_YES picks the dark theme; a missing extra defaults to
        // MODE_NIGHT_NO, and any other value, such as MODE_NIGHT_FOLLOW_SYSTEM, gets the light
        // theme.
        setTheme(
            (intent.getIntExtra(EXTRA_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES).ternary(
                R.style.MyThemeDark, R.style.MyTheme
            )
        )
        // When the activity is recreated from saved state, it finishes instead of showing another
        // bottom sheet, so the flow ends there.
        if (savedInstanceState != null) {
            finish()
        } else {
            val bottomSheet = MasterBottomSheet()
            // All extras passed to start reach the sheet unchanged as its arguments.
            bottomSheet.arguments = intent.extras
            bottomSheet.show(supportFragmentManager)
            ListenerHolder.billingClientStateListener?.onClientSetupFinished(ClientState.SERVICE_INITIALIZED)
        }
    }

    /**
     * Walks the fragments depth first, and each fragment's children receive the result before the
     * fragment itself; with sheet A holding child B, B is called first, then A.
     */
    internal fun onActivityResultToFragments(
        frs: List<Fragment> = supportFragmentManager.fragments,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        frs.forEach { fr ->
            if (fr.childFragmentManager.fragments.size > 0)
                onActivityResultToFragments(fr.childFragmentManager.fragments, requestCode, resultCode, data)
            fr.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultToFragments(requestCode = requestCode, resultCode = resultCode, data = data)
    }

    override fun onNewIntent(intent: Intent?) {
        // Only an intent that carries a data URI triggers the webhook, and the call runs in a new
        // IO scope so the request stays off the main thread.
        super.onNewIntent(intent)
        (intent?.data?.let { getCallbackOriginUrl(it) })?.let { callbackUrl ->
            newScope(Dispatchers.IO) { WebHook.call(callbackUrl) }
        }
    }

    private fun getCallbackOriginUrl(data: Uri?): Uri {
        var resultUriBuilder = Uri.EMPTY.buildUpon()
        data?.queryParameterNames?.forEach {
            resultUriBuilder = when (it) {
                EXTRA_CALLBACK_QUERY_PARAM_NAME -> Uri.parse(data.getQueryParameter(it)).buildUpon()
                else -> resultUriBuilder.appendQueryParameter(it, data.getQueryParameter(it))
            }
        }
        return resultUriBuilder.build()
    }

    companion object {

        /**
         * Held in memory only, so it starts false again in a new process.
         */
        private var running = false

        fun start(context: Context, bundle: Bundle?) {
            // An instance that is already running only causes a report to the listener; the launch
            // below still goes ahead.
            if (isRunning())
                ListenerHolder.billingClientStateListener?.onClientSetupFinished(ClientState.SERVICE_ALREADY_RUNNING)

            // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context such as the
            // application context.
            val intent = Intent(context, LauncherActivity::class.java).apply {
                addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(FLAG_ACTIVITY_NEW_TASK)
                addFlags(FLAG_ACTIVITY_REORDER_TO_FRONT)
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                if (bundle != null)
                    putExtras(bundle)
            }

            context.startActivity(intent)
            // Set as soon as startActivity returns, before the new activity's onCreate has run.
            running = true
        }

        @Deprecated("Deeplink substitute awake method.")
        fun awake(context: Context) {
            val notificationIntent = Intent(context, LauncherActivity::class.java)
            notificationIntent.flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_CLEAR_TOP

            // FLAG_IMMUTABLE exists from API 23 on, so older devices pass no flags. Request code 0
            // and an intent without extras mean every call resolves to the same pending intent.
            val pendingIntent: PendingIntent = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.getActivity(
                    context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                else -> PendingIntent.getActivity(
                    context, 0,
                    notificationIntent, 0
                )
            }

            // A cancelled pending intent is ignored, and awake then has no effect and reports
            // nothing.
            try {
                pendingIntent.send()
            } catch (ignored: PendingIntent.CanceledException) {
            }


        }

        fun isRunning() = running

        internal const val EXTRA_NIGHT_MODE = "EXTRA_NIGHT_MODE"
        internal const val EXTRA_SHOW_INVOICE = "EXTRA_SHOW_INVOICE"
        internal const val EXTRA_PURCHASE_REQUEST = "EXTRA_PURCHASE_REQUEST"
        internal const val EXTRA_CONTRACT = "EXTRA_CONTRACT"
        internal const val EXTRA_AUTHORITY = "EXTRA_AUTHORITY"
        internal const val EXTRA_SKU_ID = "EXTRA_SKU_ID"
        internal const val EXTRA_AMOUNT = "EXTRA_AMOUNT"
        internal const val EXTRA_MERCHANT_NAME = "EXTRA_MERCHANT_NAME"
        internal const val EXTRA_MERCHANT_AVATAR = "EXTRA_MERCHANT_AVATAR"
        internal const val EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION"
        /**
         * This is the query parameter that getCallbackOriginUrl uses as the base of the webhook
         * URL.
         */
        internal const val EXTRA_CALLBACK_QUERY_PARAM_NAME = "originUrl"
    }
}
