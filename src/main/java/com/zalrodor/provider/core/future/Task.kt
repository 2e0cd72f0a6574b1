/*
 * A one-shot future: listeners wait in a list until complete stores the value, then each runs once
 * with it, and later listeners run at once. Both methods hold the lock only to read or change
 * state and call listeners outside it, so a listener can use the task again.
 */
package com.zalrodor.provider.core.future

/**
 * A value that arrives later. Listeners added after it arrived get it at once.
 */
open class Task<T> {
    protected var result: T? = null
    protected var completed = false
    private val listeners = mutableListOf<(T) -> Unit>()

    fun addOnCompleteListener(listener: (T) -> Unit): Task<T> {
        val value = synchronized(this) {
            if (!completed) {
                listeners += listener
                return this
            }
            result
        }
        @Suppress("UNCHECKED_CAST")
        listener(value as T)
        return this
    }

    protected fun complete(value: T) {
        val toCall = synchronized(this) {
            result = value
            completed = true
            // Copy then clear, so each waiting listener runs exactly once.
            listeners.toList().also { listeners.clear() }
        }
        toCall.forEach { it(value) }
    }

    companion object {
        fun <T> forSuccess(value: T?): TaskResult<T> = TaskResult(value, null)

        fun <T> forException(e: Throwable): TaskResult<T> = TaskResult(null, e)
    }
}
