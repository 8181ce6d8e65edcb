package io.lanrerel.driver.ui.view

import android.content.Context
import android.support.v7.widget.RecyclerView

/**
 * Item touch listener of the journey action list. Each row handles its own taps (see
 * JourneyActionController), so every touch is passed on to the rows untouched.
 */
class RecyclerItemListener(context: Context) : RecyclerView.SimpleOnItemTouchListener()
