/*
 * Row holder that stores the bound item and passes it to the click listener when the row's wrapper
 * is tapped; subclasses draw it in onItemBound.
 */
package io.lanrerel.driver.controller.journeyhistory

import android.view.View
import com.zalretro.common.view.recycler.BaseViewHolder
import com.oga.driver.R

open class ItemViewHolder<T>(
    parent: View,
    private val listener: ItemListAdapter.ItemClickListener<in T>
) : BaseViewHolder<T>(parent) {

    private var item: T? = null

    // Holds the last bound item; not checked before it is bound
    @Suppress("UNCHECKED_CAST")
    protected fun getItem(): T {
        return item as T
    }

    override fun bind(item: T) {
        this.item = item
        onItemBound()
    }

    protected open fun onItemBound() {

    }

    init {
        // The row layout must contain item_ride_wrapper, since the click listener is set on it
        // without a null check.
        val wrapperView = itemView.findViewById<View>(R.id.item_ride_wrapper)
        wrapperView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener.onItemClick(getItem())
            }
        })
    }
}
