/*
 * Overlay permission prompt whose positive button calls PermissionUtils.requestOverlayPermission
 * on the hosting activity with request code 8989, then lets the base class finish its positive
 * handling. It supplies no content view of its own.
 */
package io.lanrerel.driver.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.common.util.PermissionUtils

class OverlayPermissionDialog : BaseDialogFragment() {
    private val requestCode = 8989
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun onPositiveAction() {
        PermissionUtils.requestOverlayPermission(activity, requestCode)
        super.onPositiveAction()
    }
}
