/*
 * Draws a horizontal divider, taken from the theme's listDivider attribute, beneath each visible
 * RecyclerView row and reserves space for it below every row except the last adapter item. The
 * drawable is resolved once in init and reused by both onDraw, which places it under each child,
 * and getItemOffsets, which sizes the gap.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

class ListDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val dividerDrawable: Drawable

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

    init {
        val styledAttributes = context.obtainStyledAttributes(ATTRS)
        dividerDrawable = styledAttributes.getDrawable(0)
        styledAttributes.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        for (i in 0 until parent.childCount) {
            val child: View = parent.getChildAt(i)
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams

            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + dividerDrawable.intrinsicHeight

            dividerDrawable.setBounds(left, top, right, bottom)
            dividerDrawable.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // With 5 items, positions 0 to 3 get a bottom gap as tall as the drawable, and position 4
        // gets none.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.bottom = dividerDrawable.intrinsicHeight
        }
    }
}
