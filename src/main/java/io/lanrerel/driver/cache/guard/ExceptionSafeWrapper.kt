/*
 * Wrapper whose flush swallows any Exception from the wrapped target.
 */
package io.lanrerel.driver.cache.guard

import com.zalretro.common.wrapper.Target
import com.zalretro.common.wrapper.Wrapper

class ExceptionSafeWrapper(delegate: Target) : Wrapper(delegate) {

    override fun flush() {
        // Only Exception is caught, so Errors still propagate.
        try {
            super.flush()
        } catch (ignore: Exception) {
            // failures while flushing are deliberately ignored
        }
    }

}
