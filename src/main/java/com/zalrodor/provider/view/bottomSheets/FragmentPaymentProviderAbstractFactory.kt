/*
 * Builds the payment-provider fragment for a provider name: the name is matched against the names
 * of the SHETAB and CONTRACT purchase types, the matching fragment is created and the given bundle
 * becomes its arguments, and any other name throws IllegalStateException.
 */
package com.zalrodor.provider.view.bottomSheets

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalrodor.billing.purchase.PurchaseType
import com.zalrodor.provider.view.fragments.payment.BasePaymentProviderFragment
import com.zalrodor.provider.view.fragments.payment.ContractFragment
import com.zalrodor.provider.view.fragments.payment.ShetabPaymentProviderFragment

abstract class FragmentPaymentProviderAbstractFactory {
    companion object {
        fun get(provider: String, bundle: Bundle?): Fragment {
            val fragment: BasePaymentProviderFragment = when (provider) {
                PurchaseType.SHETAB.toName() -> ShetabPaymentProviderFragment()
                PurchaseType.CONTRACT.toName() -> ContractFragment()
                else -> throw IllegalStateException()
            }
            // A null bundle leaves the fragment with no arguments.
            fragment.arguments = bundle
            return fragment
        }
    }
}
