/*
 * Shows a list of bank cards to pick from, where the first row is a placeholder that stands for no
 * card and each later row shows one card's issuer logo and grouped masked number. Row 0 maps to
 * the empty view type and a null card, and row n maps to cards[n - 1]. Tapping any row passes the
 * matching card, or null for the placeholder, to the callback and then dismisses the owning bottom
 * sheet. Both holder types use one layout and the same view ids, and the placeholder holder
 * differs only by class so that binding can branch on it.
 */
package ui.cardpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.payment.groupWithSeparator
import app.payment.model.BankCard
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.provider.core.view.Font
import com.zalrodor.provider.core.view.load
import com.zalrodor.provider.core.view.toTypeface
import com.zalrodor.provider.mpg.R

/**
 * The sheet is dismissed after every click; with a null callback a click only dismisses.
 */
internal class CardAdapter(
    private val bottomSheet: BottomSheetDialogFragment,
    private val cards: List<BankCard>,
    private val onItemClick: ((card: BankCard?) -> Unit)?,
) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

    /**
     * Row 0 gives null, and any other row is shifted down by one, so position 3 returns cards[2].
     */
    private fun cardAt(cards: List<BankCard>, position: Int): BankCard? {
        return if (isPlaceholder(position)) null else cards[position - 1]
    }

    private fun isPlaceholder(position: Int): Boolean {
        return position == 0
    }

    /**
     * Both view types inflate the same layout, and viewType only picks the holder class that
     * onBindViewHolder later tests with `is`.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.viewholder_card, parent, false)
        return if (viewType != VIEW_TYPE_EMPTY) {
            CardViewHolder(view)
        } else {
            EmptyViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            holder.maskText.text = holder.itemView.context.getString(R.string.zalrodor_sdk_mpg_nothing)
            holder.maskText.typeface = Font.Bold.toTypeface(holder.itemView.context)
        } else {
            // The index is offset by one because row 0 is the placeholder, so position 1 shows
            // cards[0].
            val card = cards[position - 1]
            // AppCompatImageView load
            holder.issuerImage.load(card.issuerLogo())
            holder.maskText.text = card.maskedPan().groupWithSeparator()
        }
        // click
        holder.itemView.setOnClickListener { onItemClicked(this, position, it) }
    }

    override fun getItemCount(): Int = cards.size + 1 // + 1 for the empty placeholder

    override fun getItemViewType(position: Int): Int {
        return if (isPlaceholder(position)) {
            VIEW_TYPE_EMPTY
        } else {
            VIEW_TYPE_DATA
        }
    }

    internal open class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val issuerImage: AppCompatImageView = view.findViewById(R.id.img_issuer)
        val maskText: AppCompatTextView = view.findViewById(R.id.txt_mask)
    }

    internal class EmptyViewHolder(view: View) : CardViewHolder(view)

    companion object {

        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_DATA = 1

        /**
         * The callback runs before the dismiss, and the dismiss happens even when no callback was
         * given.
         */
        private fun onItemClicked(
            adapter: CardAdapter,
            position: Int,
            view: View,
        ) {
            adapter.onItemClick?.invoke(adapter.cardAt(adapter.cards, position))
            adapter.bottomSheet.dismissAllowingStateLoss()
        }

    }
}
