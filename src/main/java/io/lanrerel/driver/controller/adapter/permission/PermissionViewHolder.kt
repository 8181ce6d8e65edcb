/*
 * Binds one PermissionStatus into a row with an icon, a title and a clickable area. bind stores
 * the item, then updateViews puts its icon and type name into the views and installs a click
 * handler that passes the bound item to the delegate. The area is clickable only while the bound
 * permission is not yet granted.
 */
package io.lanrerel.driver.controller.adapter.permission

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalretro.common.view.recycler.BaseViewHolder
import com.oga.driver.R

import io.lanrerel.driver.model.model.PermissionStatus

class PermissionViewHolder(
        context: Context,
        parent: ViewGroup,
        val delegate: PermissionViewHolder.PermissionClickListener)
    : BaseViewHolder<PermissionStatus>(context, R.layout.view_permission_item, parent) {

    private val iconView: ImageView?
    private val titleView: TextView?
    private val permissionView: View?

    private var item: PermissionStatus? = null


    init {
        iconView = itemView.findViewById<View>(R.id.image_icon) as ImageView?
        titleView = itemView.findViewById<View>(R.id.text_title) as TextView?
        permissionView = itemView.findViewById(R.id.view_permission)
    }

    override fun bind(item: PermissionStatus) {
        this.item = item

        updateViews()
    }

    private fun updateViews() {
        // Stays null when no item is stored, so the listener then receives null and the area is
        // made non-clickable.
        var boundItem: PermissionStatus? = null

        if (item != null) {
            val type = item!!.type
            val context = itemView.context

            iconView?.setImageDrawable(item!!.icon)

            titleView?.text = type.getName(context)

            boundItem = item
        }

        // Captures boundItem as it is at this call rather than reading item later.
        permissionView?.setOnClickListener { delegate.onPermissionClicked(boundItem) }
        permissionView?.isClickable = boundItem != null && !boundItem.isGranted
    }

    interface PermissionClickListener {
        fun onPermissionClicked(item: PermissionStatus?)
    }
}
