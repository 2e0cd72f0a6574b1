/*
 * Shows a contract's wallets and pays with the one the user selects. On view creation it reads the
 * contract and an optional JSON payment provider from the arguments, builds the view model, and
 * fills the header title and logo. It then shows progress while it observes the wallet list. The
 * pay button turns the provider's data into Contract.Params and calls pay. pay observes the
 * transfer and, after a short delay, hands back an Intent carrying the callback URI through
 * setResult.
 */
package com.zalrodor.provider.view.fragments.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.contract.Contract
import com.zalrodor.contract.Wallet
import com.zalrodor.provider.R
import com.zalrodor.provider.core.model.toSerialize
import com.zalrodor.provider.core.threading.newScope
import com.zalrodor.provider.core.view.ButtonProgress
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.view.adapters.ContractAdapter
import com.zalrodor.provider.view.fragments.setResult
import com.zalrodor.provider.viewModel.ContractFragmentViewModel
import com.zalrodor.provider.viewModel.createWalletViewModel
import com.zalrodor.toolbox.clearTint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

internal class ContractFragment: BasePaymentProviderFragment() {
    override fun getLayout(viewGroup: ViewGroup): Int = R.layout.fragment_contract_wallet_payment
    private var adapter: ContractAdapter? = null
    private lateinit var viewModel: ContractFragmentViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires a Contract under this key; without one the screen cannot start.
        val contract = arguments?.getSerializable("EXTRA_CONTRACT") as Contract
        val provider = arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.let {
            GsonBuilder().create().fromJson<AuthorityInfo.PaymentProvider>(
                it, object :TypeToken<AuthorityInfo.PaymentProvider>(){}.type
            )
        }

        viewModel = ContractFragmentViewModel.createWalletViewModel(contract).create(ContractFragmentViewModel::class.java)
        headerView?.setTitle(contract.menu?.title)
        // Default logo, replaced below when the contract's menu has an image URI.
        var logo = "https://cdn.zalrodor.com/sdk/assets/images/zalrodor.png"

        val menu = contract.menu
        if (menu?.imageUri != null){
            logo = menu.imageUri.toString()
        }

        headerView?.img?.also { view ->
            view.load(logo)

            view.clearTint()
        }

        fadeProgressVisible(true)
        viewModel.getWallets().observe(this) {
            val items = it.getOrNull()
            // A failed result shows the timeout message and pops this screen instead of filling
            // the list.
            if (items == null) {
                Toast.makeText(requireContext(), getString(R.string.zp_sdk_error_timeout), Toast.LENGTH_SHORT).show()
                fragmentManager?.popBackStack()

                return@observe
            }

            // The pay button reads this adapter field, so a tap before the wallets load finds no
            // wallet and does nothing.
            adapter = ContractAdapter(items)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            fadeProgressVisible(false)
        }

        requireView().findViewById<ButtonProgress>(R.id.btn_pay).setOnClickListener {
            val wallet = adapter?.getLastSelectedWallet()
            if (wallet == null) {
                return@setOnClickListener
            }

            // The provider's data is serialised back to JSON and parsed as Contract.Params to
            // obtain the authority and the callback URL.
            val data = toSerialize(provider?.data)
            val params = GsonBuilder().create().fromJson<Contract.Params>(data, object :TypeToken<Contract.Params>(){}.type)
            pay(wallet, params.authority, params.callback)
        }
    }

    private fun pay(wallet: Wallet?, authority: String?, verificationUrlCallback: String) {
        requireView().findViewById<ButtonProgress>(R.id.btn_pay).progressVisibility = true
        // The button progress and the disabled view are set before the transfer starts; only the
        // progress is reset when it emits.
        view?.isEnabled = false
        // Any emission from the transfer, whatever its value, ends the progress and sends the
        // result.
        viewModel.transfer(wallet?.walletId, authority).observe(this) {
            requireView().findViewById<ButtonProgress>(R.id.btn_pay).progressVisibility = false
            newScope(Dispatchers.Main) {
                // The 200 ms pause comes before the result Intent is built with this action string
                // and the callback URI as its data.
                delay(200)
                val uri = Uri.parse(verificationUrlCallback)
                val result = Intent("com.zalrodor.provider.contract.payment.result", uri)
                setResult(this@ContractFragment, result)
            }
        }
    }
}
