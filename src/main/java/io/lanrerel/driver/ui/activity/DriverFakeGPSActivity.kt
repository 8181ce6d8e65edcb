/*
 * Blocks the driver with a full screen while the location tracker rejects the device location. On
 * creation, if the tracker marks the location as lost, it sends one report of the last mock
 * location and the mock-location apps through a MetadataController; ReportCallback only logs the
 * outcome. Between onStart and onStop it listens to LocationTracker, and the first accepted
 * location or restore event closes the screen. Back presses are ignored, and the help button dials
 * the gps_help_number string.
 */
package io.lanrerel.driver.ui.activity

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.zalretro.common.util.ViewUtil.withSingleTopClearTop
import com.zalretro.common.view.base.BaseActivity as CommonActivity
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.network.tracking.ReportFakeGpsRequest
import io.lanrerel.driver.controller.sync.MetadataController
import io.lanrerel.driver.helpers.ActivityNavigator
import io.lanrerel.driver.location.LocationTracker
import io.lanrerel.driver.model.model.location.LocationUpdate
import io.lanrerel.driver.model.model.location.TrackedLocation
import io.lanrerel.driver.util.removeServerOffset
import java.util.Date

class DriverFakeGPSActivity : BaseActivity(), LocationTracker.Listener {

    /**
     * Stays null unless onCreate found the location lost, so no report exists otherwise.
     */
    private var reporter: MetadataController? = null

    private lateinit var helpButton: View

    private val reportCallback = ReportCallback()

    override fun getLayoutId() = R.layout.activity_fake_gps

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so tracker events close the screen only while it
        // is visible.
        LocationTracker.addListener(this)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        helpButton = findViewById(R.id.help_button)
        helpButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                ActivityNavigator.dialNumber(this@DriverFakeGPSActivity, getString(R.string.gps_help_number))
            }
        })
    }

    override fun onProviderStarted(splytLocationManager: LocationTracker) {}

    /**
     * Swallowing back means tracker callbacks are the only way this screen closes.
     */
    override fun onBackPressed() {
        return
    }

    /**
     * Any accepted location ends the block.
     */
    override fun onLocationChanged(location: Location) {
        Logger.logDebug("DriveFakeGPSActivity onLocationUpdated()")
        finish()
    }

    /**
     * Further rejections keep the screen open.
     */
    override fun onLocationRejected(location: Location) {}

    override fun onLocationRestored() {
        Logger.logDebug("DriveFakeGPSActivity onEndedFakingLocation()")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The report is sent once per creation and only while the tracker says the location is
        // lost; lastMockLocation is cast without a null check, so it must be set whenever that flag
        // is true.
        if(LocationTracker.locationLost) {
            reporter = MetadataController(this, reportCallback)
            val location = TrackedLocation(
                LocationTracker.lastMockLocation as Location,
                Date(removeServerOffset(System.currentTimeMillis()))
            )
            reporter?.submitMetadata(LocationUpdate(LocationTracker.getMockLocationApps(), location))
        }
    }

    override fun onStop() {
        super.onStop()
        LocationTracker.removeListener(this)
    }

    companion object Launcher {
        /**
         * A null caller does nothing.
         */
        fun start(activity: CommonActivity?) {
            if(activity == null) {
                return
            }
            val intent = Intent(activity, DriverFakeGPSActivity::class.java)
            withSingleTopClearTop(intent)
            activity.startActivity(intent)
        }
    }

    class ReportCallback : ReportFakeGpsRequest.ReportFakeGpsDelegate() {
        override fun onResponse(responseData: ReportFakeGpsRequest.ReportFakeGpsResponse) {
            Logger.logDebug("DriverFakeGPSActivity DriverReportFakeGPSRequest::onSuccess()")
        }

        /**
         * Failures are only logged, and true is returned to the delegate.
         */
        override fun onException(e: NetworkException?): Boolean {

            Logger.logError(false, "DriverFakeGPSActivity DriverReportFakeGPSRequest::onFailure()", e)
            return true
        }
    }
}
