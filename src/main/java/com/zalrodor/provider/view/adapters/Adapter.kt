/*
 * Adapts an array for a RecyclerView, leaving layout, holder creation and binding to subclasses.
 * onBindViewHolder attaches an item click listener first and then calls onBind, so a subclass may
 * replace that listener. add, remove and swap reassign the backing array and notify the view.
 */
package com.zalrodor.provider.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalrodor.provider.core.view.OnClickRateLimitListener

/**
 * The array is a var because Kotlin arrays have fixed size, so every change builds or assigns a
 * new array.
 */
abstract class Adapter<T,VH : RecyclerView.ViewHolder>(private var array: Array<T>) : RecyclerView.Adapter<VH>() ,IArrayAdapter<T>{

    abstract fun getLayout() : Int
    abstract fun onCreateVH(view: View, parent: ViewGroup, viewType: Int): VH
    abstract fun onBind(vh : VH, item : T, position: Int)

    /**
     * When null, the delayed click callback does nothing.
     */
    public var onClickItemListener : OnClickItemListener<T>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view =
            LayoutInflater.from(parent.context).inflate(getLayout(), parent, false)
        return onCreateVH(view , parent, viewType)
    }

    override fun getItemCount(): Int = array.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = array[position]
        holder.itemView.setOnClickListener(object : OnClickRateLimitListener {
            override fun onClick(view: View, limit: Int) {
                // The item and position captured at bind time are delivered 200 ms after the
                // click.
                view?.postDelayed({
                    onClickItemListener?.apply {
                        onClick(item, holder.itemView, position)
                    }
                },200)
            }
        })
        onBind(holder, item, position)
    }

    override fun add(t : T) {
        // This builds an array one longer, so the new item sits at the old size; for example, size
        // 3 gives index 3.
        array += t
        notifyItemInserted(array.size -1)
    }

    override fun remove(t : T) {
        // Keeps only indices whose element differs from t, so every equal element is dropped, and
        // nothing changes if t is absent.
        array = array.sliceArray(array.indices.filter { array[it] != t })
        notifyDataSetChanged()
    }

    override fun swap(array: Array<T>) {
        this.array = array
        notifyDataSetChanged()
    }
}
