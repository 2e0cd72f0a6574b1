package com.zalrodor.provider.core

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Holds the context the SDK reads resources and the package name from. The billing client sets
 * it.
 */
object ZalroDorCoreProvider {
    var weakReference: WeakReference<Context>? = null
}
