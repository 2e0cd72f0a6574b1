/*
 * Checks a coupon against a product on the IO dispatcher and returns a new LiveData that gets one
 * Result. Any repository exception is posted as success(null), so observers see a null coupon
 * instead of a failure.
 */
package com.zalrodor.provider.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalrodor.billing.sku.SkuCoupon
import com.zalrodor.provider.core.bases.viewModel.ViewModel2
import com.zalrodor.provider.repository.SkuCouponRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CouponBottomSheetViewModel : ViewModel2() {

    private val repository = SkuCouponRepositoryImpl()

    fun validate(productId:String,coupon:String): LiveData<Result<SkuCoupon?>> {
        val results = MutableLiveData<Result<SkuCoupon?>>()
        CoroutineScope(Dispatchers.IO).launch {
            // onFailure and onSuccess are exclusive, so only one value is posted per call.
            runCatching {
                repository.validate(productId,coupon)
            }.onFailure { results.postValue(Result.success(null)) }
                .onSuccess { it ->
                    results.postValue(Result.success(it))
                }
        }
        return results
    }

}
