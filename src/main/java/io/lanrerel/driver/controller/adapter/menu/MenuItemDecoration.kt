/*
 * Gives the last adapter item a top offset equal to the list height left over by the rows above
 * it. Every other item gets no offset, and the offset is zero when the rows already fill the list.
 */
package io.lanrerel.driver.controller.adapter.menu

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import io.lanrerel.driver.helpers.MarginUtils

// Pushes the last item down so that it sits at the bottom of the list.
class MenuItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = state.itemCount

        if (isLastItem(parent, view, itemCount)) {
            outRect.set(0, computeTopOffset(parent, view, itemCount), 0, 0)
        }
    }

    private fun computeTopOffset(parent: RecyclerView, child: View, itemCount: Int): Int {
        val offset = parent.height - computeChildrenHeight(parent, child, itemCount)
        return if (offset < 0) 0 else offset
    }

    private fun computeChildrenHeight(parent: RecyclerView, child: View, itemCount: Int): Int {
        // Adds the laid-out children before the last index to the decorated view's own measured
        // height. For example, a parent of 800 with three children of 100 and a 60-high last item
        // gives an offset of 440.
        val heights = (0 until Math.min(parent.childCount, itemCount) - 1).map { parent.getChildAt(it).height }
        return heights.sum() + MarginUtils.measureView(child).height()

    }

    private fun isLastItem(parent: RecyclerView, child: View, itemCount: Int): Boolean {
        return parent.getChildAdapterPosition(child) == (itemCount - 1)
    }
}
