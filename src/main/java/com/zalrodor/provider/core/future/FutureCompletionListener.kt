/*
 * Receives a task's outcome once it completes, as a TaskResult.
 */
package com.zalrodor.provider.core.future

interface FutureCompletionListener<T> {
    fun onComplete(task: TaskResult<T>)
}
