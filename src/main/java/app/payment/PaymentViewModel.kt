/*
 * The view model runs the payment flow. handleCallback reads the callback URI, decodes its
 * parameters and configures ApiConfig before loading the payment info. requestPayment and
 * requestCardToken each return their own LiveData, filled from a background coroutine. Two
 * independent countdowns post formatted remaining time on each tick and a failure when they
 * finish. onCleared stops both countdowns.
 */
package app.payment

import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.payment.gateway.PaymentRepository
import app.payment.model.ApiResponse
import app.payment.model.PayParams
import app.payment.model.PaymentRequest
import com.zalrodor.provider.core.bases.viewModel.ViewModel2
import com.zalrodor.provider.core.future.SingleLiveEvent
import com.zalrodor.provider.core.model.toDeserialize
import com.zalrodor.provider.core.utils.Counter
import com.zalrodor.provider.core.utils.counter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentViewModel : ViewModel2() {
    private val client = PaymentRepository()
    /**
     * Countdown ticks are delivered through single-shot events, so each value reaches observers
     * once.
     */
    private val primaryCountdown = SingleLiveEvent<Result<String>>()
    private val secondaryCountdown = SingleLiveEvent<Result<String>>()
    private var primaryCounter: Counter? = null
    private var secondaryCounter: Counter? = null

    /**
     * The params query value is Base64 text holding a serialized PaymentRequest. It is decoded as
     * UTF-8 before deserializing.
     */
    private fun decodeParams(encodedParams: String?): PaymentRequest {
        val decodedString = Base64.decode(encodedParams, Base64.DEFAULT).toString(Charsets.UTF_8)
        return decodedString.toDeserialize(PaymentRequest::class.java)
    }

    fun getSecondaryCountdown(): LiveData<Result<String>> = secondaryCountdown

    // Reads the callback parameters, sets up the API config and loads the payment info.
    fun handleCallback(uri: Uri?): LiveData<Result<ApiResponse>> {
        // Work runs on the IO dispatcher, so results are sent with postValue rather than setValue.
        val scope = CoroutineScope(Dispatchers.IO)
        val result = MutableLiveData<Result<ApiResponse>>()
        scope.launch {
            // With no URI, nothing is posted and observers never receive a value.
            if (uri == null) return@launch
            try {
                val token = uri.getQueryParameter("token") ?: ""
                val params = decodeParams(uri.getQueryParameter("params"))
                val apiKey = uri.getQueryParameter("otp")
                val authority = uri.getQueryParameter("authority")

                // ApiConfig is set up before any repository call in this block, using the endpoint
                // from the decoded params. A missing otp parameter becomes an empty key.
                ApiConfig.init(params.endpoint, apiKey ?: "")

                // Without an authority parameter, no card list is fetched and cards stays null.
                val dataCards = if (authority == null) {
                    null
                } else {
                    client.fetchBankCards(authority)
                }
                val info = client.fetchInfo(token)
                // The token and card list are attached to the fetched response before it is
                // posted.
                info.token = token
                info.cards = dataCards
                result.postValue(Result.success(info))
            } catch (e: Throwable) {
                // Any failure is posted as a failed Result, including a bad Base64 string or
                // failed deserialization.
                result.postValue(Result.failure(e))
            }
        }

        return result
    }

    fun requestPayment(params: PayParams): LiveData<Result<Uri>> {
        val scope = CoroutineScope(Dispatchers.IO)
        val result = MutableLiveData<Result<Uri>>()

        scope.launch {
            try {
                result.postValue(Result.success(client.requestPayUri(params)))
            } catch (e: Throwable) {
                result.postValue(Result.failure(e))
            }
        }
        return result
    }

    fun requestCardToken(
        pan: String, token: String
    ): LiveData<Boolean> {
        val scope = CoroutineScope(Dispatchers.IO)
        val cardToken = MutableLiveData<Boolean>()

        scope.launch {
            // Any error from the repository becomes false, so observers see only success or
            // failure.
            val saved = try {
                client.requestCardToken(pan, token)
            } catch (e: Throwable) {
                false
            }
            cardToken.postValue(saved)
        }
        return cardToken
    }

    /**
     * The default duration of 120000 ms is two minutes.
     */
    fun startSecondaryTimer(duration: Int = 120000) {
        secondaryCounter = counter(duration.toLong()) {
            when (it) {
                is Counter.CounterState.Finish -> {
                    // Finishing is signalled as a failed Result carrying "Time is Down!".
                    secondaryCountdown.postValue(
                        Result.failure(
                            Exception("Time is Down!")
                        )
                    )
                }

                is Counter.CounterState.Tick -> {
                    // Each tick posts the remaining time as mm:ss.
                    secondaryCountdown.postValue(Result.success(formatTime(it.value)))
                }
            }
        }
    }

    fun getPrimaryCountdown(): LiveData<Result<String>> = primaryCountdown

    fun startPrimaryTimer(duration: Int) {
        primaryCounter = counter(duration.toLong()) {
            when (it) {
                is Counter.CounterState.Finish -> {
                    primaryCountdown.postValue(
                        Result.failure(
                            Exception("Time is Down!")
                        )
                    )
                }

                is Counter.CounterState.Tick -> {
                    primaryCountdown.postValue(Result.success(formatTime(it.value)))
                }
            }
        }
    }

    private fun formatTime(millis: Long?): String {
        // A tick with no value produces an empty string.
        if (millis == null) {
            return ""
        }
        // The minutes and seconds are taken modulo an hour and a minute. For 125000 ms, 2 minutes
        // and 125 % 60 = 5 seconds give "02:05".
        val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
        val seconds: Long = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Both counters are stopped here, so no ticks are posted after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        primaryCounter?.stop()
        secondaryCounter?.stop()
    }

    private companion object
}
