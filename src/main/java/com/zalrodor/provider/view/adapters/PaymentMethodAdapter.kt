/*
 * Shows payment providers with icon, title and description by giving the generic array adapter the
 * item_payment_method layout and a binding.
 */
package com.zalrodor.provider.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.zalrodor.billing.purchase.PurchaseType
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.toolbox.clearTint

/**
 * The list is copied into an array here, so later changes to that list are not shown unless swap
 * is called.
 */
class PaymentMethodAdapter(methods: List<AuthorityInfo.PaymentProvider>) : Adapter<AuthorityInfo.PaymentProvider, PaymentMethodAdapter.PaymentMethodViewHolder>(methods.toTypedArray()) {


    override fun getLayout(): Int = R.layout.item_payment_method

    override fun onCreateVH(view: View, parent: ViewGroup, viewType: Int): PaymentMethodViewHolder = PaymentMethodViewHolder(view)

    override fun onBind(vh: PaymentMethodViewHolder, item: AuthorityInfo.PaymentProvider, position: Int) {
        vh.imgMethod.load(item.icon, true)
        
        // Only the provider whose name equals the contract purchase type's name gets its icon tint
        // cleared; other rows are not retinted here.
        if (item.provider == PurchaseType.CONTRACT.toName()) {
            vh.imgMethod.clearTint()
        }
        
        vh.txtTitle.text = item.title
        vh.txtSubtext.text = item.description
    }

    class PaymentMethodViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val txtTitle : TextView = v.findViewById(R.id.txt_title)
        val txtSubtext : TextView = v.findViewById(R.id.txt_subtext)
        val imgMethod : AppCompatImageView = v.findViewById(R.id.img_method)
    }

}
