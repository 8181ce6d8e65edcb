/*
 * Screen shown while the app lacks permissions it needs: a two-column grid of permission tiles
 * with their granted state, plus a settings button and an action button. The grid is rebuilt in
 * onStart, so coming back from the system settings or the overlay screen shows the current state.
 * Tapping a tile opens a dialog whose button retries the request, opens app settings, or simply
 * closes, depending on state. The app returns to the splash screen once the required permissions
 * are granted, which is checked after an activity result, after a retry, or when the action button
 * is tapped.
 */
package io.lanrerel.driver.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.adapter.permission.PermissionAdapter
import io.lanrerel.driver.controller.adapter.permission.PermissionViewHolder
import io.lanrerel.driver.helpers.AppNameSubstitutor
import io.lanrerel.driver.helpers.ViewHelper
import io.lanrerel.driver.util.missingPermissions
import io.lanrerel.driver.model.config.PermissionConfig
import io.lanrerel.driver.model.model.Permission
import io.lanrerel.driver.model.model.PermissionStatus
import io.lanrerel.driver.ui.dialog.DialogFactory

class MissingPermissionsFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var permissionAdapter: PermissionAdapter
    private lateinit var buttonAction: View

    override fun onStart() {
        super.onStart()
        // Called here rather than only in initViews so that tiles pick up permissions granted
        // while the user was in another screen.
        updateAdapter()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        buttonAction = rootView.findViewById(R.id.button_action)
        recyclerView = findView<RecyclerView>(R.id.recycler_view)!!

        val buttonSettings = rootView.findViewById<View>(R.id.button_settings)
        val textIntro = findTextView(R.id.text_intro)
        val textExplanation1 = findTextView(R.id.text_perms_explanation_1)
        val textExplanation2 = findTextView(R.id.text_perms_explanation_2)
        AppNameSubstitutor.replaceAppNameInView(textIntro)
        AppNameSubstitutor.replaceAppNameInView(textExplanation1)
        AppNameSubstitutor.replaceAppNameInView(textExplanation2)

        permissionAdapter = PermissionAdapter(activity, permissionCallback)
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.adapter = permissionAdapter

        // findViewById can return null, so the settings button is optional in the layout.
        buttonSettings?.setOnClickListener(View.OnClickListener { requestOverlayPermission() })

        buttonAction.setOnClickListener(actionClickListener)
    }

    override fun refresh() {
        super.refresh()

        val granted = PermissionUtils.areAllGranted(activity, PermissionConfig.REQUIRED_PERMISSIONS_TYPE)
        // The action button is visible only once every required permission type is granted.
        ViewUtil.setVisible(buttonAction, granted)
    }

    private fun updateAdapter() {
        // The overlay permission is always the first tile, followed by the configured required
        // permissions.
        val permissions = arrayListOf(Permission.ALERT_WINDOW)
        permissions.addAll(PermissionConfig.REQUIRED_PERMISSIONS)

        val mappedItems = permissions.map { PermissionStatus(it, PermissionUtils.hasPermission(it.type)) }

        permissionAdapter.setItems(mappedItems)

        // calculate and set required height
        val nCols = columnCount
        // columnCount is a Float, so the division is not truncated before ceil. Example: 5 items /
        // 2f = 2.5, giving 3 rows and a height of 3 × permission_item_height.
        val numberOfRows = Math.ceil((mappedItems.size / nCols).toDouble())
        val oneRowHeight = ViewUtil.getDimenPixelSize(R.dimen.permission_item_height)
        val viewHeight = oneRowHeight * numberOfRows.toInt()
        ViewHelper.setHeight(recyclerView, viewHeight)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked, so any activity result, including ones from the overlay
        // screen or app settings, triggers the re-check.
        if (allPermissionsGranted()) {
            navigateToHome()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_missing_permissions
    }

    override fun getTitle(): String {
        return ""
    }

    private fun navigateToHome() {
        SplytApplication.application.openSplashScreen()
    }

    private fun allPermissionsGranted(): Boolean {
        return PermissionUtils.toPermissionStrings(PermissionConfig.REQUIRED_PERMISSIONS_TYPE).isEmpty()

    }

    private fun requestOverlayPermission() {
        PermissionUtils.requestOverlayPermission(activity, overlayRequestCode)
    }

    private val actionClickListener = View.OnClickListener {
        val list: Array<String> = PermissionUtils.missingPermissions()

        // activity is null when detached, and then the overlay request is attempted instead of
        // navigating.
        if (activity != null && PermissionUtils.areAllGrantedStrings(activity, list)) {
            // all permissions OK
            navigateToHome()
        } else {
            // some permissions are still missing
            requestOverlayPermission()
        }
    }

    private val permissionCallback = object : PermissionViewHolder.PermissionClickListener {
        override fun onPermissionClicked(permission: PermissionStatus?) {
            showPermissionDialog(permission)
        }
    }

    private fun showPermissionDialog(permission: PermissionStatus?) {
        if (permission == null) {
            return
        }

        val buttonTextResId = dialogButtonLabel(permission)
        val dialog = DialogFactory.createPermissionDialog(activity, buttonTextResId, permission, Runnable {
            // The dialog's action is chosen by comparing the label id picked in dialogButtonLabel.
            // The OK label for a granted permission runs neither branch.
            if (buttonTextResId == retryLabelRes) {
                requestPermission(permission)
            } else if (buttonTextResId == settingsLabelRes) {
                // Any permission other than the overlay permission opens app settings; the overlay
                // permission opens the overlay request screen.
                if (permission.type != Permission.ALERT_WINDOW) {

                    PermissionUtils.openAppSettings(activity, permissionRequestCode)
                } else {
                    requestOverlayPermission()
                }
            }
        })
        dialog?.show()
    }

    @StringRes
    private fun dialogButtonLabel(status: PermissionStatus): Int {
        // Granted tiles get OK. Otherwise the label is retry when PermissionUtils.isGranted
        // reports true for the type, and settings in every other case.
        return if (status.isGranted) {
            R.string.dialog_generic_ok
        } else if (PermissionUtils.isGranted(activity, status.type.type)) {
            retryLabelRes
        } else {
            settingsLabelRes
        }
    }

    private fun requestPermission(permission: PermissionStatus?) {
        if (permission == null) {
            return
        }

        if (PermissionUtils.isGranted(activity, permission.type.type)) {
            // retry the request
            requestPermission(permission.type.type) {
                refreshState()
            }
        }
    }

    private fun refreshState() {
        // refresh the list and the action button
        updateAdapter()
        // updateAdapter rebuilds the tiles and refresh updates the action button. Both run before
        // the granted check so the screen is current even when navigation follows.
        refresh()

        // check if everything granted
        if (allPermissionsGranted()) {
            navigateToHome()
        }
    }

    companion object {

        /**
         * Request codes passed to the overlay request and to app settings. onActivityResult does
         * not tell them apart.
         */
        private var overlayRequestCode = 0x1B0
        private var permissionRequestCode = 0x1B1
        /**
         * A Float so that updateAdapter's row division keeps the fraction for ceil.
         */
        private var columnCount = 2f

        @StringRes
        private var settingsLabelRes = R.string.generic_settings
        @StringRes
        private var retryLabelRes = R.string.generic_retry
    }
}
