/*
 * Shows a list of PermissionStatus entries and creates each row as a PermissionViewHolder that
 * reports taps to the supplied delegate. A null list counts as empty, and setItems replaces the
 * list wholesale and redraws every row.
 */
package io.lanrerel.driver.controller.adapter.permission

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import io.lanrerel.driver.model.model.PermissionStatus

class PermissionAdapter(private val context: Context, private val delegate: PermissionViewHolder.PermissionClickListener) : RecyclerView.Adapter<PermissionViewHolder>() {
    private var items: List<PermissionStatus>? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        return PermissionViewHolder(context, parent, delegate)
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val item = getItem(position)

        // The item is null only when items is null, and in that case getItemCount is zero.
        if (item != null) {
            holder.bind(item)
        }
    }

    fun setItems(items: List<PermissionStatus>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    private fun getItem(position: Int): PermissionStatus? {
        return items?.get(position)
    }
}
