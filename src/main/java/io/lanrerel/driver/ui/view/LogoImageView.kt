/*
 * An ImageView that shows the launcher icon and forwards clicks to the optional delegate lambda.
 * Every constructor funnels into the three-argument one, so setupView runs once. While delegate is
 * null, clicks do nothing.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import com.oga.driver.R

class LogoImageView: ImageView {
    var delegate: (() -> Unit)? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupView()
    }

    private fun setupView() {
        setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
        setOnClickListener { delegate?.invoke() }
    }
}
