package com.zalrodor.provider.core.future

/**
 * The outcome of a task: a value on success, or the failure that ended it.
 */
class TaskResult<T> internal constructor(val success: T?, val failure: Throwable?) {
    val isSuccess: Boolean get() = failure == null
}
