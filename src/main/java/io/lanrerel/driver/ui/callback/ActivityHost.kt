/*
 * Gives callers the content fragment a host activity currently shows, or null.
 */
package io.lanrerel.driver.ui.callback

import com.zalretro.common.view.fragment.ContentFragment

interface ActivityHost {
    fun getContentFragment(): ContentFragment?
}
