/*
 * Shows a driver's name, photo and stats by inflating a layout in the constructor and forwarding
 * each assigned driver to its two child views.
 */
package io.lanrerel.driver.ui.view.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.oga.driver.R
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.view.imageview.UserNamePhotoView

class DriverInfoView : FrameLayout {

    /**
     * Assigning a value, null included, pushes it straight to both child views; this view keeps no
     * other state.
     */
    var driver: Driver? = null
        set(value) {
            field = value
            bindDriver()
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private lateinit var userNamePhotoView: UserNamePhotoView
    private lateinit var userStatsView: DriverStatsView

    private fun initViews() {
        View.inflate(context, R.layout.view_ride_details_driver, this)
        userNamePhotoView = findViewById(R.id.view_driver_namephoto)
        userStatsView = findViewById(R.id.view_user_stats)
    }

    /**
     * The same driver goes to both children, and their own user setters decide how to render it.
     */
    private fun bindDriver() {
        userNamePhotoView.user = driver
        userStatsView.user = driver
    }
}
