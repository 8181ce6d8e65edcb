package io.lanrerel.driver.ui.view.user

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.oga.driver.R
import io.lanrerel.driver.model.model.user.Driver

class DriverStatsView : UserStatsView<Driver> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    protected override val layoutRes: Int
        get() = R.layout.view_user_stats_driver

    // No initializers: these are assigned from initViews() during the super constructor
    private lateinit var mCarName: TextView
    private lateinit var mCarNumber: TextView

    /**
     * Called from the superclass constructor after super.initViews has inflated layoutRes, so the
     * car views can already be found.
     */
    override fun initViews() {
        super.initViews()
        mCarName = findViewById(R.id.car)
        mCarNumber = findViewById(R.id.car_number)
    }

    override fun showPreview() {
        super.showPreview()
        // Sample values shown only in the layout editor.
        mCarName.text = "Bentley Continental"
        mCarNumber.text = "x999xx 750"
    }

    override fun bindUser() {
        super.bindUser()
        val car = user?.car
        // The trailing space is added only when a manufacturer exists. A null car model adds
        // nothing.
        val manufacturer = car?.manufacturer?.let { it + " " } ?: ""
        mCarName.text = manufacturer + (car?.model ?: "")
        mCarNumber.text = car?.plateNumber
    }
}
