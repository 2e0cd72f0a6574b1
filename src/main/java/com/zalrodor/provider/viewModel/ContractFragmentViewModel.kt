/*
 * Exposes wallet listing and transfers for a Contract to the UI. Each call starts a coroutine on
 * the IO dispatcher, calls the repository built from that Contract, and returns a new LiveData
 * that receives one Result, either success or the caught exception. postValue is used because the
 * result arrives off the main thread.
 */
package com.zalrodor.provider.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.contract.Contract
import com.zalrodor.contract.Wallet
import com.zalrodor.contract.conectivity.ContractRepositoryImpl
import com.zalrodor.provider.core.bases.viewModel.ViewModel2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ContractFragmentViewModel(contract: Contract) : ViewModel2() {
    /**
     * The empty companion gives the class name a receiver, so the createWalletViewModel factory
     * extension can be called on it.
     */
    companion object {}
    private val repository = ContractRepositoryImpl(contract)

    fun getWallets(): LiveData<Result<Array<Wallet>>> {
        val results = MutableLiveData<Result<Array<Wallet>>>()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The repository returns the wallet list as JSON text; the TypeToken gives Gson
                // the array element type, and apply posts the parsed array itself.
                GsonBuilder().create()
                    .fromJson<Array<Wallet>>(repository.getWalletList(), object : TypeToken<Array<Wallet>>() {}.type)
                    .apply { results.postValue(Result.success(this)) }
            } catch (e: Exception) {
                e.printStackTrace()
                results.postValue(Result.failure(e))
            }
        }
        return results
    }

    fun transfer(index: Int?, authority: String?): LiveData<Result<Boolean>> {
        val results = MutableLiveData<Result<Boolean>>()
        CoroutineScope(Dispatchers.IO).launch{
            try {
                // Missing arguments are posted as a failure, like a failed transfer.
                if (index == null || authority == null) throw NullPointerException("Index or Authority is Null.")
                repository.transfer(index,authority)
                results.postValue(Result.success(true))
            }  catch (e: Exception) {
               e.printStackTrace()
               results.postValue(Result.failure(e))
            }
        }
        return results
    }
}
