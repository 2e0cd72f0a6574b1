/*
 * Payment screen for the Shetab provider. It reads the provider from the serialized argument,
 * shows its title and a fixed logo, and wires up the pay button. A tap starts the button progress
 * and, when the provider has an authority, observes the view model's pay result. A failure shows a
 * parsed local message. A success stops the progress and passes the ShetabResponse to ShetabRouter
 * with the current activity.
 */
package com.zalrodor.provider.view.fragments.payment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.zalrodor.provider.R
import com.zalrodor.provider.core.model.toDeserialize
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.core.view.OnClickRateLimitListener
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.provider.viewModel.ShetabPaymentViewModel
import com.zalrodor.toolbox.SdkExceptionParser
import com.zalrodor.toolbox.ShetabRouter

internal class ShetabPaymentProviderFragment: BasePaymentProviderFragment() {
    override fun getLayout(viewGroup: ViewGroup): Int = R.layout.fragment_shetab_payment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it lasts through configuration changes of
        // the same fragment.
        val vm = ViewModelProvider(this)[ShetabPaymentViewModel::class.java]

        val provider = arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.let {
            toDeserialize(it, AuthorityInfo.PaymentProvider::class.java)
        }

        headerView?.setTitle(provider?.title)
        headerView?.img?.also { view ->
            view.load("https://cdn.zalrodor.com/sdk/assets/images/shetab.png")
        }

        // The listener takes a limit argument, which this handler does not use.
        requireView().findViewById<ButtonProgress>(R.id.btn_pay).setOnClickListener(object : OnClickRateLimitListener {
            override fun onClick(view: View, limit: Int) {
                requireView().findViewById<ButtonProgress>(R.id.btn_pay).startProgress()
                // With no provider or authority, the pay call is skipped and nothing stops the
                // progress just started.
                provider?.authority?.also { authority ->
                    vm.pay(authority).observe(viewLifecycleOwner) {
                        // A failed result shows its error and stops the progress; the router does
                        // not open.
                        it.exceptionOrNull()?.also { e ->
                            Toast.makeText(context, SdkExceptionParser().parse(e).zalroDorLocalMessage, Toast.LENGTH_LONG).show()
                            requireView().findViewById<ButtonProgress>(R.id.btn_pay).stopProgress()
                            return@observe
                        }
                        // This is reached only on success; the cast below requires the value to be
                        // a non-null ShetabResponse.
                        val shetab = it.getOrNull()
                        requireView().findViewById<ButtonProgress>(R.id.btn_pay).stopProgress()
                        val activity = requireActivity()
                        ShetabRouter(activity).apply(shetab as ShetabResponse)
                    }
                } ?: this
            }
        })
    }
}
