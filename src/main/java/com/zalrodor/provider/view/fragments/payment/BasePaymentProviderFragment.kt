/*
 * Base screen for payment providers. When the view is created it searches the layout tree
 * depth-first for the first HeaderView and keeps it for subclasses. A click on that header pops
 * the fragment back stack.
 */
package com.zalrodor.provider.view.fragments.payment

import android.view.View
import android.view.ViewGroup

import com.zalrodor.provider.view.customView.HeaderView
import com.zalrodor.provider.view.fragments.BaseFragment

 abstract class BasePaymentProviderFragment: BaseFragment() {
     protected var headerView: HeaderView? = null
     override fun onCreateView(view: View) {
         headerView = findHeaderView(view as ViewGroup)
         headerView?.setOnClickListener { fragmentManager?.popBackStack() }
     }

     // Depth-first search for the first HeaderView in the layout tree
     private fun findHeaderView(viewGroup: ViewGroup): HeaderView? {
         for (i in 0..viewGroup.childCount) {
             val child = viewGroup.getChildAt(i)

             if (child is HeaderView) {
                 return child.findViewById(child.id)
             }

             if (child is ViewGroup) {
                 // A nested match returns at once, so the first header in layout order wins; a
                 // miss moves on to the next sibling.
                 findHeaderView(child)?.let { return it }
             }
         }

         return null
     }
}
