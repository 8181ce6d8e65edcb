/*
 * Base class for stats views over a Driver type: the constructor inflates the subclass's layoutRes
 * and finds the rating view, and setting user re-renders through refresh.
 */
package io.lanrerel.driver.ui.view.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.oga.driver.R
import io.lanrerel.driver.model.model.user.Driver

abstract class UserStatsView<T : Driver> : RelativeLayout {

    constructor(context: Context) : this(context, null)
    /**
     * initViews runs from here, during construction, so overrides execute before subclass property
     * initializers.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    var user: T? = null
        set(value) {
            field = value
            refresh()
        }

    protected var rating: TextView? = null
        private set

    protected abstract val layoutRes: Int

    protected open fun initViews() {
        View.inflate(context, layoutRes, this)
        rating = findViewById(R.id.rating)
    }

    protected open fun bindUser() {
        rating?.text = user!!.getRatingStr()
    }

    protected open fun showPreview() {
        rating?.text = "146%"
    }

    /**
     * In the layout editor preview text is shown; otherwise a null user leaves the current text
     * unchanged, which also keeps user!! in bindUser from failing.
     */
    fun refresh() {
        if (isInEditMode)
            showPreview()
        else if (user != null)
            bindUser()
    }

}
