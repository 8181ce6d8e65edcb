/*
 * Shows the menu header for a driver: photo, full name and a vehicle summary, refreshed whenever
 * passenger is set or an EnabledState event arrives on the default EventBus. Taps on the header
 * wrapper go to listener. A separate secret area counts taps through ApplicationHelper, and once
 * the count is exhausted, a long press opens SecretActivity, asking for a password the first time.
 * The view registers with EventBus during construction and again on attach if needed, and
 * unregisters on detach.
 */
package io.lanrerel.driver.ui.view.menu

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.helpers.ToastHelper
import io.lanrerel.driver.model.EnabledState
import io.lanrerel.driver.model.config.DebugSettings
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.ui.activity.SecretActivity
import io.lanrerel.driver.ui.view.imageview.UserPhotoImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PassengerSelectView : MenuRow {

    var passenger: Driver? = null
        set(value) {
            field = value
            refreshContent()
        }

    var listener: OnClickListener? = null

    private var photoView: UserPhotoImageView? = null
    private var nameView: TextView? = null
    private var descriptionView: TextView? = null
    private var secretView: View? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initViews() {
        // Registration is guarded because onAttachedToWindow registers too, and EventBus rejects
        // registering the same subscriber twice.
        EventBus.getDefault().let {
            if (!it.isRegistered(this)) {
                it.register(this)
            }
        }
        View.inflate(context, R.layout.view_item_menu_header, this)
        val wrapperView = findViewById<LinearLayout>(R.id.item_menu_header_wrapper)
        photoView = findViewById(R.id.item_menu_header_photo)
        nameView = findViewById(R.id.item_menu_header_name)
        descriptionView = findViewById(R.id.item_menu_header_description)

        wrapperView?.setOnClickListener { listener?.onClick(this) }

        secretView = findViewById(R.id.item_menu_header_secret)
        // Each tap lowers the shared counter. The toast and highlight appear on any tap after
        // which the counter reports exhausted.
        secretView?.setOnClickListener {
            ApplicationHelper.decrementSecretCount()
            if (ApplicationHelper.isSecretCountExhausted()) {
                ToastHelper.showShort(R.string.secret_code_enabled_message)
                updateSecretBackground(it)
            }
        }
        secretView?.setOnLongClickListener {
            if (ApplicationHelper.isSecretCountExhausted()) {
                onSecretTapped()
            }
            // Returning true consumes the long press, so releasing it does not also fire the click
            // handler.
            true
        }
        updateSecretBackground(secretView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().let {
            if (!it.isRegistered(this)) {
                it.register(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    private fun updateSecretBackground(view: View?) {
        // The highlight reflects only the counter state, so initViews and refreshContent reapply
        // it.
        if (ApplicationHelper.isSecretCountExhausted()) view?.setBackgroundColor(ViewUtil.getColor(R.color.styleColourPrimaryLight)) else view?.background = null
    }

    private fun onSecretTapped() {
        // Once unlocked, later long presses skip the dialog. Otherwise a wrong password just
        // closes the dialog without unlocking.
        if (ApplicationHelper.isSecretUnlocked()) openSecretScreen() else {
            val builder = AlertDialog.Builder(context, R.style.passwordAlertStyle)
            builder.setTitle("Enter Password")
            val input = EditText(context)
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            input.setTextColor(android.graphics.Color.BLACK)
            builder.setView(input)
            builder.setPositiveButton("OK") { dialog, which ->
                if (input.text.toString() == DebugSettings.SECRET_MENU_PASSWORD) {
                    ApplicationHelper.setSecretUnlocked(true)
                    openSecretScreen()
                }
            }
            builder.setNegativeButton("Cancel", CancelClickListener)
            builder.show()
        }
    }

    private fun openSecretScreen() {
        SecretActivity.start(context)
    }

    private fun refreshContent() {
        photoView?.setUser(passenger)
        passenger?.apply {
            nameView?.text = fullName
            descriptionView?.text = buildVehicleSummary()
        }
        updateSecretBackground(secretView)
    }

    @Subscribe
    fun onEnableManualLocationChanged(event: EnabledState) {
        refreshContent()
    }

    private fun buildVehicleSummary(): String {
        val car = passenger?.car ?: return ""
        // Null or empty parts are dropped: manufacturer Toyota, model null, plate AB12 and an
        // empty color yield Toyota AB12. A passenger without a car yields an empty string.
        return arrayOf(car.manufacturer, car.model, car.plateNumber, car.color).filter { !it.isNullOrEmpty() }.joinToString(" ")
    }
}
