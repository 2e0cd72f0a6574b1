/*
 * Creates the authority for a payment link's product from the buyer's form fields, running the
 * repository call in viewModelScope.
 */
package com.zalrodor.provider.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalrodor.provider.core.bases.viewModel.ViewModel2
import com.zalrodor.provider.repository.AuthorityRepositoryImpl
import kotlinx.coroutines.launch

internal class SkuDetailsFragmentViewModel : ViewModel2() {
    private val repository = AuthorityRepositoryImpl()

    /**
     * Sends the buyer's fields (and coupon) for the product and gives the new authority.
     */
    fun getAuthority(
        skuId: String,
        name: String,
        mobile: String,
        email: String,
        description: String,
        coupon: String?
    ): LiveData<Result<String>>? {
        // A fresh LiveData for each call; it is set once, with success or the caught failure.
        val results = MutableLiveData<Result<String>>()
        // viewModelScope ends the call when the view model is cleared, so no result is posted
        // then.
        viewModelScope.launch {
            results.postValue(runCatching { repository.getSkuAuthority(skuId, name, mobile, email, description, coupon) })
        }
        return results
    }
}
