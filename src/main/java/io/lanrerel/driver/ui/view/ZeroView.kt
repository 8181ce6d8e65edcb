/*
 * Provides an empty-state panel made of an icon, a title, body text and an action button, inflated
 * from zero_base into this FrameLayout. Its initial content comes from the ZeroView styleable
 * attributes, which are read in the constructor before inflation so that initViews can apply them.
 * The public setters then replace that content at runtime. In the layout editor nothing is
 * inflated, so every view reference stays null and each setter does nothing.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R

class ZeroView : FrameLayout {

    private var iconDrawable: Drawable? = null
    private var titleText: String? = null
    private var bodyText: String? = null

    private var textView: TextView? = null
    private var actionButton: Button? = null
    private var titleView: TextView? = null
    private var iconView: ImageView? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // With no attributes, as from the one-argument constructor, the icon, title and body
            // fields stay null, and initViews assigns those nulls to the views.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZeroView)
            iconDrawable = typedArray.getDrawable(R.styleable.ZeroView_zeroIcon)
            titleText = typedArray.getString(R.styleable.ZeroView_zeroTitle)
            bodyText = typedArray.getString(R.styleable.ZeroView_zeroText)
            typedArray.recycle()
        }

        if (!this.isInEditMode) {
            initViews()
        }
    }

    private fun initViews() {
        ViewUtil.inflateView(this, R.layout.zero_base, true)
        textView = findViewById(R.id.zero_base_text)
        titleView = findViewById(R.id.zero_base_title)
        iconView = findViewById(R.id.zero_base_icon)
        actionButton = findViewById(R.id.zero_base_button)
        textView?.text = bodyText
        titleView?.text = titleText
        iconView?.setImageDrawable(iconDrawable)
    }

    /**
     * Clicks are routed to the action button rather than to the whole panel. Passing null both
     * clears the listener and hides the button, while a non-null listener shows it.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        actionButton?.setOnClickListener(listener)
        actionButton?.let { ViewUtil.setVisible(it, listener != null) }
    }

    fun setImage(iconResId: Int) {
        iconView?.setImageResource(iconResId)
    }

    fun setTitle(titleTextResId: Int) {
        titleView?.setText(titleTextResId)
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setText(bodyTextResId: Int) {
        textView?.setText(bodyTextResId)
    }

    fun setText(text: String) {
        textView?.text = text
    }

    fun setButtonTitle(buttonTitle: Int) {
        actionButton?.setText(buttonTitle)
    }

    fun setButtonTitle(buttonTitle: String) {
        actionButton?.text = buttonTitle
    }
}
