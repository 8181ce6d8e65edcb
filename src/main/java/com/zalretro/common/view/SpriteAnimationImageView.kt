package com.zalretro.common.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that plays its drawable's frame animation on request.
 */
class SpriteAnimationImageView : ImageView {

    constructor(context: Context) : this(context, null)

    /**
     * No attributes are read here; the image comes from the standard ImageView ones.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** A drawable without frames stays still. */
    fun startAnimating() {
        (drawable as? Animatable)?.start()
    }
}
