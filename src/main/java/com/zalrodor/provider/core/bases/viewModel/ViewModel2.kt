/*
 * Provides a LiveData builder backed by a coroutine, a reified ViewModelProvider lookup and an
 * empty ViewModel base class.
 */
package com.zalrodor.provider.core.bases.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun <T> liveData(
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        receiver: suspend (MutableLiveData<T>) -> Unit): LiveData<T> {
    val liveData = MutableLiveData<T>()

    // launch returns at once, so the caller gets an empty LiveData that fills whenever receiver
    // posts to it. By default the work runs on Dispatchers.IO in a fresh scope that this function
    // never cancels, so receiver must use postValue, because setValue throws off the main thread.
    scope.launch {
        receiver.invoke(liveData)
    }

    return liveData
}

/**
 * Lets callers write provider.get<MyViewModel>() instead of passing the Class.
 */
inline fun <reified VM : ViewModel> ViewModelProvider.get() = get(VM::class.java)

/**
 * Base of the SDK's view models; subclasses use viewModelScope and onCleared.
 */
open class ViewModel2 : ViewModel()
