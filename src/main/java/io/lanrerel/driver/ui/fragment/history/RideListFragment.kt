/*
 * Loads a list one page at a time into a RecyclerView. The first page is requested once the
 * activity is created. Each request asks the subclass for a page whose offset is the adapter's
 * current item count, and the scroll listener asks for more pages as the end of the list comes
 * near. Subclasses report results through onDataLoaded, which clears the loading flag, appends the
 * items and refreshes the progress and empty views. The loading and empty flags stop the listener
 * from asking while a page is loading or after an empty page.
 */
package io.lanrerel.driver.ui.fragment.history

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.zalretro.common.util.setVisible
import com.oga.driver.R
import io.lanrerel.driver.controller.journeyhistory.ItemListAdapter
import io.lanrerel.driver.ui.fragment.BaseFragment

abstract class RideListFragment<T> : BaseFragment() {
    private var loading = false
    /**
     * Set from the last page received. Once a page comes back empty, scrolling requests no more
     * pages.
     */
    private var empty = false
    private val pageSize = 50
    private val visibleThreshold = 5
    private val progressView: View by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<View>(R.id.fragment_ride_progress)!! }
    private val emptyView: View by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<View>(R.id.fragment_ride_zero)!! }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadNextPage()
    }

    /**
     * A null list leaves empty as it was but still clears loading, so a failed load lets scrolling
     * retry.
     */
    protected fun onDataLoaded(data: List<T>?) {
        this.loading = false
        data?.let {
            empty = it.isEmpty()
            if (!empty) {
                adapter.addItems(it)
            }
        }

        updateViews()
    }

    private fun loadNextPage() {
        this.loading = true

        rootView.findViewById<ProgressBar>(R.id.fragment_ride_progress).visibility = View.VISIBLE

        // The offset follows the items already shown. After two full pages of 50, the next request
        // is loadPage(100, 50).
        loadPage(adapter.itemCount, pageSize)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)


        val recyclerView: RecyclerView = findRecyclerView(R.id.fragment_ride_recycler)!!

        val manager = LinearLayoutManager(activity)

        recyclerView.run {
            layoutManager = manager
            adapter = this@RideListFragment.adapter
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Request the next page once the end of the list comes within the threshold
                    if (!loading && !empty && manager.findLastVisibleItemPosition() + visibleThreshold > manager.itemCount) {
                        loadNextPage()
                    }
                }
            })
        }
    }

    override fun updateViews() {
        super.updateViews()
        progressView.setVisible(loading)
        // The empty view shows only when the last page was empty and the adapter holds nothing.
        emptyView.setVisible(empty && adapter.itemCount == 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected abstract val adapter: ItemListAdapter<*, T>

    protected abstract fun loadPage(offset: Int, limit: Int)
}
