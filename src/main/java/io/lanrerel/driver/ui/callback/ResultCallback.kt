/*
 * Receives a result for a request code, with the related fragment and intent data, either of which
 * may be null.
 */
package io.lanrerel.driver.ui.callback

import android.content.Intent
import com.zalretro.common.view.fragment.ContentFragment

interface ResultCallback {
    fun onResult(
        fragment: ContentFragment?,
        requestCode: Int,
        data: Intent?
    )
}
