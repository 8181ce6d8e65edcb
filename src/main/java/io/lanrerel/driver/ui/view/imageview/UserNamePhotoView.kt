/*
 * Inflates one of three profile layouts into itself during construction, choosing it from the
 * styled attributes. It can also force the photo to a square pixel size. The child views are
 * looked up lazily, so they resolve only after inflateLayout has added them. Setting user binds
 * the first name to the text view and hands the profile to the photo view. In edit mode nothing is
 * inflated.
 */
package io.lanrerel.driver.ui.view.imageview

import android.content.Context
import android.support.annotation.LayoutRes
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.model.UserProfile
import com.oga.driver.R

/**
 * Renders a view with the user's profile photo and their first name.
 */
class UserNamePhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The photo view is cast as non-null, but the name view is nullable, so a layout without
     * text_name just skips the name.
     */
    private val profileImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.image_profile) as UserPhotoImageView}
    private val textName by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.text_name) as TextView?}

    var user: UserProfile? = null
        set(value) {
            field = value
            bindUser()
        }

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (!isInEditMode) {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.UserNamePhotoView, 0, 0)
            val layoutType = a.getInt(R.styleable.UserNamePhotoView_namePhotoLayout, 0)
            // -1 marks the size as unset. inflateLayout only overrides the layout size for values
            // above 0.
            val imageSize = a.getDimensionPixelSize(R.styleable.UserNamePhotoView_namePhotoSize, -1)
            // The typed array is recycled before inflating because only the two read values are
            // needed afterwards.
            a.recycle()
            inflateLayout(imageSize, layoutType)
        }
    }

    private fun inflateLayout(imageSize: Int, layoutType: Int) {
        val layoutId = getLayoutRes(layoutType)
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View.inflate(context, layoutId, this)
        if (imageSize > 0) {
            profileImageView.layoutParams.width = imageSize
            profileImageView.layoutParams.height = imageSize
        }
    }

    private fun bindUser() {
        // A null user leaves the previously bound name and photo in place.
        user?.let { user ->
            textName?.text = user.firstName
            profileImageView.setUser(user)
        }
    }

    @LayoutRes
    private fun getLayoutRes(layoutType: Int): Int {
        // Values 0, 1 and 2 pick a layout, and any other value falls back to the same layout as 0.
        when (layoutType) {
            0 -> return R.layout.view_journey_user_profile_photoname
            1 -> return R.layout.view_journey_user_profile_photoname_mini
            2 -> return R.layout.view_journey_user_profile_photoname_full
        }
        return R.layout.view_journey_user_profile_photoname
    }

    /**
     * Unlike inflateLayout, this applies any value, so -1 or -2 act as the MATCH_PARENT or
     * WRAP_CONTENT layout-param constants.
     */
    fun setPhotoSize(photoSize: Int) {
        profileImageView.layoutParams.height = photoSize
        profileImageView.layoutParams.width = photoSize
    }
}
