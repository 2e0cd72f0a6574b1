/*
 * Lists wallets with name, colored image and formatted balance, and highlights one tapped row. A
 * tap stores the wallet and its position, then refreshes all rows so onBind gives the matching row
 * a light gray background and fades the others to transparent. getLastSelectedWallet exposes that
 * choice to callers.
 */
package com.zalrodor.provider.view.adapters

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrodor.contract.Wallet
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.toCurrency
import com.zalrodor.provider.view.customView.TwiceImageView

open class ContractAdapter(wallets : Array<Wallet>) : Adapter<Wallet, ContractAdapter.ContractItemViewHolder>(wallets) {
    
    private var lastSelectedWallet : Wallet? = null
    fun getLastSelectedWallet() = this.lastSelectedWallet
    
    /**
     * -1 means nothing is selected yet, since no row position can match it.
     */
    private var lastPositionSelected = -1

    override fun getLayout(): Int = R.layout.item_wallet

    override fun onCreateVH(view: View, parent: ViewGroup, viewType: Int): ContractItemViewHolder = ContractItemViewHolder(view)


    override fun onBind(vh: ContractItemViewHolder, item: Wallet, position: Int) {
        vh.txtName.text = item.name
        vh.img.setColor(item.getColor())
        // The balance is converted to Long before it is formatted with the wallet's symbol.
        vh.txtAmount.text = item.balance.toLong().toCurrency(item.symbol)

        // Set after the base adapter's listener in onBindViewHolder, so this one replaces it on
        // every row.
        vh.itemView.setOnClickListener {
            lastSelectedWallet = item
            lastPositionSelected = position
            // A full refresh rebinds the previously selected row too, so it loses its highlight.
            notifyDataSetChanged()
        }
        
        if (lastPositionSelected == position) {
            vh.itemView.setBackgroundColorWithAnimation(android.graphics.Color.LTGRAY) // رنگ انتخاب شده
        } else {
            vh.itemView.setBackgroundColorWithAnimation(android.graphics.Color.TRANSPARENT)
        }
    }
    
    /**
     * Extension to animate background color change for any View.
     */
    private fun View.setBackgroundColorWithAnimation(newColor: Int) {
        (background as? ColorDrawable)?.color?.let { currentColor ->
            ValueAnimator.ofArgb(currentColor, newColor).apply {
                // Reached only when the current background is a ColorDrawable; with any other
                // background or none, the color is left as it is.
                addUpdateListener { valueAnimator ->
                    setBackgroundColor(valueAnimator.animatedValue as Int)
                }
                duration = 500 // Animation duration in milliseconds
                start()
            }
        }
    }


    /**
     * Inner class, so each holder keeps a reference to its adapter; it caches the three views from
     * item_wallet once per holder.
     */
    inner class ContractItemViewHolder(v : View) : RecyclerView.ViewHolder(v) {
        val txtName : TextView = v.findViewById(R.id.txt_title)
        val txtAmount : TextView = v.findViewById(R.id.txt_subtext)
        val img : TwiceImageView = v.findViewById(R.id.img)
    }
}
