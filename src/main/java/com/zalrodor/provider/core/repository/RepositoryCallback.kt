/*
 * Delivers a repository result, or its failure as a ZException.
 */
package com.zalrodor.provider.core.repository

interface RepositoryCallback<T> {
    fun onFailure(e: ZException)

    fun onResponse(result: T)
}
