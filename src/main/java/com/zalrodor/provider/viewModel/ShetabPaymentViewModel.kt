/*
 * Starts a card payment: pay asks the repository where the payment of an authority continues,
 * sending the app's signing fingerprint, and delivers success or failure as a Result.
 */
package com.zalrodor.provider.viewModel

import android.content.pm.PackageManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalrodor.provider.core.ZalroDorCoreProvider
import com.zalrodor.provider.core.bases.viewModel.ViewModel2
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.provider.repository.ShetabRepositoryImpl
import com.zalrodor.toolbox.toMD5
import kotlinx.coroutines.launch

internal class ShetabPaymentViewModel : ViewModel2() {
    private val repository = ShetabRepositoryImpl()

    /**
     * Asks the gateway where the card payment of the authority continues.
     */
    fun pay(authority: String): LiveData<Result<ShetabResponse>> {
        // A new LiveData for each call, so each caller observes only its own answer.
        val results = MutableLiveData<Result<ShetabResponse>>()
        viewModelScope.launch {
            // runCatching delivers any repository exception as Result.failure instead of ending
            // the coroutine.
            results.postValue(runCatching { repository.getPaymentInfo(authority, fingerprint()) })
        }
        return results
    }

    /**
     * MD5 of the app's signing certificate; empty when it cannot be read.
     */
    @Suppress("DEPRECATION")
    private fun fingerprint(): String = runCatching {
        // A missing context throws here, and runCatching turns that into the empty string.
        val context = ZalroDorCoreProvider.weakReference?.get()!!
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures!!.first().toCharsString().toMD5()
    }.getOrDefault("")
}
