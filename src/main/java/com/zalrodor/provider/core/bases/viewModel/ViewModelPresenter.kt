/*
 * Wraps a ViewModel fetched through ViewModelProviders for a Fragment or FragmentActivity. It
 * keeps that owner so that exception observers can be attached, and it hands the ViewModel back
 * with a cast. Instances come only from the companion's of functions, which always call a
 * secondary constructor that sets lifecycleOwner.
 */
package com.zalrodor.provider.core.bases.viewModel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zalrodor.provider.core.repository.ZException

@Deprecated("ViewModelPresenter is Deprecated please use another service.")
class ViewModelPresenter private constructor(private val vm: ViewModel) {

    private constructor(vm: ViewModel, fragment: Fragment) : this(vm) {
        lifecycleOwner = fragment
    }

    private constructor(vm: ViewModel, fragmentActivity: FragmentActivity) : this(vm) {
        lifecycleOwner = fragmentActivity
    }

    /**
     * Only the secondary constructors set this field, so an instance built by the primary
     * constructor alone would make withExceptionObserver throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var lifecycleOwner: LifecycleOwner

    fun withExceptionObserver(observer: Observer<ZException>): ViewModelPresenter {
        // Returns this so that calls can chain, for example of(fragment,
        // X::class.java).withExceptionObserver(o).get<X>().
        vm.withExceptionHandler(lifecycleOwner, observer)
        return this
    }

    fun <T : ViewModel> get(): T {
        // This cast is unchecked because T is erased, so a wrong T fails only later, where the
        // caller uses the result, with a ClassCastException.
        return vm as T
    }

    companion object {

        fun <T : ViewModel> of(fragment: Fragment, clazz: Class<T>): ViewModelPresenter {
            // ViewModelProviders returns the instance scoped to this fragment, and the same one
            // comes back on later calls with the same fragment and class.
            val vm = ViewModelProviders.of(fragment)[clazz]

            return ViewModelPresenter(vm, fragment)
        }

        fun <T : ViewModel> of(fragmentActivity: FragmentActivity, clazz: Class<T>): ViewModelPresenter {
            val vm = ViewModelProviders.of(fragmentActivity)[clazz]

            return ViewModelPresenter(vm, fragmentActivity)
        }
    }

}
