/*
 * Base RecyclerView adapter with an append-only item list; subclasses create holders, and
 * onBindViewHolder passes each item to bind.
 */
package io.lanrerel.driver.controller.journeyhistory

import android.support.v7.widget.RecyclerView

abstract class ItemListAdapter<V : ItemViewHolder<T>, T> : RecyclerView.Adapter<V>() {

    private val items = mutableListOf<T>()

    fun addItems(newItems: List<T>) {
        // Empty lists skip the notify; new items are announced as a range starting at the old end.
        if (!newItems.isEmpty()) {
            val oldSize = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(oldSize, newItems.size)
        }
    }

    override fun onBindViewHolder(holder: V, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface ItemClickListener<T> {
        fun onItemClick(item: T)
    }
}
