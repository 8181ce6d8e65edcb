package com.zalretro.common.view.recycler

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A ViewHolder that binds one item of type T.
 */
open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** Inflates the layout into the parent's layout params, without attaching it. */
    constructor(context: Context, @LayoutRes layoutId: Int, parent: ViewGroup)
            : this(LayoutInflater.from(context).inflate(layoutId, parent, false))

    /**
     * The default leaves the view as inflated, so rows with fixed content need no override.
     */
    open fun bind(item: T) {
    }
}
