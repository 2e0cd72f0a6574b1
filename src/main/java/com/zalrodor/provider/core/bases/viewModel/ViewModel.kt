package com.zalrodor.provider.core.bases.viewModel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zalrodor.provider.core.repository.ZException

/**
 * The view model ViewModelPresenter wraps: its failures reach the observer given to
 * withExceptionHandler.
 */
open class ViewModel : androidx.lifecycle.ViewModel() {
    protected val exception = MutableLiveData<ZException>()

    fun withExceptionHandler(owner: LifecycleOwner, observer: Observer<ZException>) {
        exception.observe(owner, observer)
    }
}
