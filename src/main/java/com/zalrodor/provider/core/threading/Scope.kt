package com.zalrodor.provider.core.threading

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block in a new scope on the given context; the scope is tied to no lifecycle.
 */
fun newScope(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(context).launch(block = block)
