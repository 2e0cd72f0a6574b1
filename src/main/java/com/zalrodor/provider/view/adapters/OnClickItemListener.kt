/*
 * Reports a tapped list item with its view and adapter position.
 */
package com.zalrodor.provider.view.adapters

import android.view.View

interface OnClickItemListener<T> {
    fun onClick(item: T, view: View, position: Int)
}
