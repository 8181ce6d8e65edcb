package com.zalretro.common.view.fragment

import android.view.View

/**
 * A shared element of a fragment transaction: the view and its transition name.
 */
class FragmentOperation(val view: View, val transitionName: String)
