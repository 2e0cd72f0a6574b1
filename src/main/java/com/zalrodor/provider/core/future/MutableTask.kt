package com.zalrodor.provider.core.future

/**
 * A task its owner completes by calling invoke.
 */
class MutableTask<T> : Task<T>() {
    fun invoke(value: T) = complete(value)
}
