/*
 * Builds an ImageView around a NotifierIconDrawable, reading its compact mode from XML at
 * construction and letting callers toggle compact mode and the dot afterwards.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.oga.driver.R
import io.lanrerel.driver.notifier.NotifierIconDrawable

/**
 * An ImageView whose image is always a NotifierIconDrawable, configured from the
 * NotifierImageView styleable.
 */
class NotifierImageView : ImageView {

    /**
     * Created on first use, which happens inside the constructor through applyAttributes; this
     * lazy delegate does no locking.
     */
    private val mNotifierDrawable: NotifierIconDrawable by lazy(LazyThreadSafetyMode.NONE) {
        NotifierIconDrawable(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun applyAttributes(attrs: AttributeSet?) {
        val styledAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.NotifierImageView, 0, 0)

        // The compact flag defaults to false.
        val drawCompact = styledAttrs.getBoolean(R.styleable.NotifierImageView_notifierCompact, false)

        // The TypedArray is released as soon as the flag is read, so all attribute reads must come
        // before this call.
        styledAttrs.recycle()

        setDrawBackgroundCircle(drawCompact)
        setImageDrawable(mNotifierDrawable)
    }

    /**
     * Passes the value to the drawable's compact mode, the same setting the notifierCompact
     * attribute controls.
     */
    fun setDrawBackgroundCircle(value: Boolean) {
        mNotifierDrawable.setCompact(value)
    }

    fun setShouldDrawInnerCircle(value: Boolean){
        mNotifierDrawable.setShowDot(value)
    }
}
