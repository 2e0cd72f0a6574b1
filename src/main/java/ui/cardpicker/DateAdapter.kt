/*
 * Shows a list of date strings that loops without end, by reporting Int.MAX_VALUE items and
 * mapping each adapter position to items with modulo. A SnapHelper centers one view. When
 * scrolling goes idle, the centered view's position modulo the size becomes the selected index,
 * the callback gets that index and its text, and all rows rebind to restyle. On attach the list
 * jumps to initialPosition and selects it, and only then is the snap helper attached.
 * selectedIndex always holds an index into items, never a raw adapter position.
 */
package ui.cardpicker

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.zalrodor.provider.core.view.Font
import com.zalrodor.provider.core.view.toTypeface
import com.zalrodor.provider.mpg.R

internal class DateAdapter(
    private val items: List<String>,
    private val snapHelper: SnapHelper,
    private val initialPosition: Int,
    val onSnapChanged: (position: Int, date: String) -> Unit,
) :
    RecyclerView.Adapter<DateAdapter.DateViewHolder>() {

    /**
     * This is an index into items, and attach replaces it with initialPosition.
     */
    private var selectedIndex = 0

    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Reduces an adapter position to an items index: with 12 items, position 25 gives 1.
     */
    private fun centeredPosition(recyclerView: RecyclerView, view: View): Int {
        return (recyclerView.layoutManager?.getPosition(view) ?: -1) % items.size
    }

    private fun selectCenteredItem(recyclerView: RecyclerView) {
        // When no snap view is found, the RecyclerView itself is passed in its place.
        val centeredPosition =
            centeredPosition(recyclerView, (snapHelper.findSnapView(recyclerView.layoutManager) ?: recyclerView))
        // Only a real change fires the callback and a full rebind, so settling again on the same
        // item does nothing.
        if (centeredPosition != selectedIndex) {
            onSnapChanged(centeredPosition, items[centeredPosition])
            selectedIndex = centeredPosition
            notifyDataSetChanged()
        }
    }

    /**
     * The position serves as both the adapter position and the items index, so the jump lands in
     * the first pass through items.
     */
    private fun scrollToAndSelect(recyclerView: RecyclerView, position: Int) {
        recyclerView.scrollToPosition(position)
        onSnapChanged(position, items[position])
        // The rebind this requests happens at the next layout, by which time selectedIndex has
        // been assigned below.
        notifyDataSetChanged()
        selectedIndex = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.viewholder_date, parent, false)
        return DateViewHolder(view)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        // This uses the same modulo mapping as centeredPosition, so with 12 items position 13
        // shows items[1] and is highlighted when selectedIndex is 1.
        val index = position % items.size
        holder.captionText.text = items[index]
        // Both branches set color, size and font, because a recycled holder keeps the styling from
        // its last bind.
        if (selectedIndex == index) {
            holder.captionText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.mpg_blue))
            holder.captionText.textSize = 16.toFloat()
            holder.captionText.typeface = Font.Bold.toTypeface(holder.itemView.context)
        } else {
            holder.captionText.setTextColor(Color.BLACK)
            holder.captionText.typeface = Font.Light.toTypeface(holder.itemView.context)
            holder.captionText.textSize = 12.toFloat()
        }
    }

    override fun getItemCount(): Int = Int.MAX_VALUE // since we have infinite scroll

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // set scroll listener
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Selection updates only when scrolling stops, so a fling does not call back for every
            // item it passes.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> selectCenteredItem(recyclerView)
                }
            }
        }.also { scrollListener = it })
        // The initial item is selected before the snap helper attaches, so the first idle check
        // compares against it.
        scrollToAndSelect(recyclerView, initialPosition)
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The listener added on attach goes with the list, so a reattach adds only one.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
    }

    internal class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * 12f matches the unselected size that onBindViewHolder applies.
         */
        val captionText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.txt_caption).apply {
            textSize = 12f
        }
    }
}
