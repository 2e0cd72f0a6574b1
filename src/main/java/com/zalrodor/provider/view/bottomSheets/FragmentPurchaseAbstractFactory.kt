/*
 * Maps a purchase type name to the fragment that begins that purchase: direct and authority
 * purchases share the payment-method list, SKU purchases open the SKU details, and any other name
 * throws IllegalStateException.
 */
package com.zalrodor.provider.view.bottomSheets

import androidx.fragment.app.Fragment
import com.zalrodor.billing.purchase.AuthorityPurchase
import com.zalrodor.billing.purchase.DirectlyPurchase
import com.zalrodor.billing.purchase.SkuPurchase
import com.zalrodor.provider.view.fragments.PaymentMethodsFragment
import com.zalrodor.provider.view.fragments.SkuDetailsFragment

abstract class FragmentPurchaseAbstractFactory {
    companion object {

        // Purchase types are identified by the simple name of their purchase class
        private val directPurchase: String = DirectlyPurchase::class.java.simpleName
        private val authorityPurchase: String = AuthorityPurchase::class.java.simpleName
        private val skuPurchase: String = SkuPurchase::class.java.simpleName

        /**
         * The type is compared with the simple class names held above, so callers must pass
         * exactly one of those strings.
         */
        fun get(type: String): Fragment {
            return when (type) {
                directPurchase, authorityPurchase -> PaymentMethodsFragment()
                skuPurchase -> SkuDetailsFragment()
                else -> throw IllegalStateException()
            }
        }
    }
}
