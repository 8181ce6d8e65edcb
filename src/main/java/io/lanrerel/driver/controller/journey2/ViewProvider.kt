/*
 * Supplies the content fragment a step shows, or null when none.
 */
package io.lanrerel.driver.controller.journey2

import com.zalretro.common.view.fragment.ContentFragment

interface ViewProvider {
    fun getViewContract(): ContentFragment?
}
