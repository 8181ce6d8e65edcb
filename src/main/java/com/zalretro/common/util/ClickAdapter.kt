package com.zalretro.common.util

import android.view.View

/**
 * Provides a simple adapter for notification of click events for [android.view.View]
 * implementations.
 *
 * @param listener Callback invoked when the [android.view.View.OnClickListener] is notified.
 */
internal class ClickAdapter(private val listener: (View) -> Unit) : View.OnClickListener {
    /**
     * Hands the clicked view straight to the wrapped lambda.
     */
    override fun onClick(source: View) {
        listener(source)
    }
}
