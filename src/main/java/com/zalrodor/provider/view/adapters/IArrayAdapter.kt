/*
 * Changes an adapter offers: add or remove one item, or replace them all.
 */
package com.zalrodor.provider.view.adapters

interface IArrayAdapter<T> {
    fun add(t: T)

    fun remove(t: T)

    fun swap(array: Array<T>)
}
