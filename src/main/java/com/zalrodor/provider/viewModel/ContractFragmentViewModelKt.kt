/*
 * Provides a ViewModelProvider.Factory that builds a ContractFragmentViewModel from the given
 * Contract, whatever modelClass is requested.
 */
@file:JvmName("ContractFragmentViewModelKt")

package com.zalrodor.provider.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalrodor.contract.Contract

internal fun ContractFragmentViewModel.Companion.createWalletViewModel(contract: Contract) = object:ViewModelProvider.Factory{
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T
    = ContractFragmentViewModel(contract) as T
}
