/*
 * Recursively walks a view tree and sets one typeface on every TextView and TextInputLayout below
 * the given root. The Font overload converts to a Typeface first. A root that is not a ViewGroup
 * is left unchanged.
 */
package com.zalrodor.provider.core.view

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

class ViewPumper {
    companion object {
        fun pump(view: View, font: Font) {
            pump(view, font.toTypeface(view.context))
        }

        fun pump(view: View, typeface: Typeface) {
            if (view is ViewGroup) find(view, typeface)
        }

        private fun find(viewGroup: ViewGroup, typeface: Typeface) {
            val count = viewGroup.childCount
            var i = 0
            while (true) {
                val child = viewGroup.getChildAt(i)
                if (child is ViewGroup) {
                    find(child, typeface)
                }
                if (child is TextView) {
                    child.typeface = typeface
                }
                if (child is TextInputLayout) {
                    child.typeface = typeface
                }
                // The index check runs after processing. On the final pass, getChildAt(count)
                // returns null, which fails every is check, so the loop returns without changing
                // anything.
                if (i == count) {
                    return
                }
                i++
            }
        }
    }
}
