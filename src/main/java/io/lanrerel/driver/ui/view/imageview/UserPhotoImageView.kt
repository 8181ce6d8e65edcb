/*
 * Shows a user's photo as a circle with a ring, falling back to a placeholder drawable chosen by
 * user type and gender. Styled attributes can replace the ring colour and each placeholder, and
 * the "other" placeholder is shown straight after construction. setUser compares the new photo URL
 * with the stored user's URL to decide between keeping the current load, starting a new
 * square-sized load, or clearing to a placeholder. Loaded bitmaps arrive through setBitmap and are
 * wrapped in CircleBitmapDrawable. onFailure clears the stored user when the failed URL matches
 * its photo URL, so the next setUser with that URL starts a new load.
 */
package io.lanrerel.driver.ui.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.zalretro.common.model.UserProfile
import com.oga.driver.R
import io.lanrerel.driver.helpers.IconTinter
import io.lanrerel.driver.helpers.ImageUrlBuilder
import io.lanrerel.driver.model.model.Dimensions
import io.lanrerel.driver.model.model.user.Driver

/**
 * Render a user's profile photo drawn inside of a circle, with a configurable border color.
 * When no photo is available shows a placeholder image.
 */
class UserPhotoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : UrlImageView(context, attrs, defStyleAttr) {

    private var user: UserProfile? = null
    /**
     * Passed to CircleBitmapDrawable as the ring colour resource, not used for the placeholder
     * images.
     */
    private var placeholderColor = R.color.gray
    private var driverImageRes= R.drawable.profile_driver_283
    private var otherImageRes = R.drawable.profile_other_283
    private var maleImageRes = R.drawable.vector_profile_man_283
    private var femaleImageRes = R.drawable.vector_profile_woman_283

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (!isInEditMode) {
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.UserPhotoImageView, 0, 0)
            // Each attribute falls back to the default assigned above when it is absent.
            placeholderColor = a.getResourceId(R.styleable.UserPhotoImageView_photoPlaceholderColor, placeholderColor)
            driverImageRes = a.getResourceId(R.styleable.UserPhotoImageView_photoDriverImage, driverImageRes)
            otherImageRes = a.getResourceId(R.styleable.UserPhotoImageView_photoOtherImage, otherImageRes)
            maleImageRes = a.getResourceId(R.styleable.UserPhotoImageView_photoMaleImage, maleImageRes)
            femaleImageRes = a.getResourceId(R.styleable.UserPhotoImageView_photoFemaleImage, femaleImageRes)
            a.recycle()
            // A null user is not a Driver and has no gender, so the "other" image is shown.
            setDefaultUserImage(null)
        }
    }

    private fun setDefaultUserImage(user: UserProfile?) {
        // A Driver always gets the driver image, whatever its gender.
        val imageRes = if (user is Driver) {
            driverImageRes
        } else {
            when (user?.gender) {
                UserProfile.Gender.MALE -> maleImageRes
                UserProfile.Gender.FEMALE -> femaleImageRes
                else -> otherImageRes
            }
        }

        setImageDrawable(IconTinter.loadIcon(imageRes))
    }

    fun setUser(user: UserProfile?) {
        // On the first call, or after a failure cleared user, the placeholder for the new user
        // appears at once.
        if (this.user == null) {
            setDefaultUserImage(user)
        }
        val profilePhotoURL = user?.profilePhotoURL
        if (profilePhotoURL != null) {
            // The same URL means the current image or load is kept. The early return also skips
            // storing the new user, so this.user stays the earlier object.
            if (profilePhotoURL == this.user?.profilePhotoURL) {
                return
            } else {
                setDefaultUserImage(user)
                // Replacing mUrl makes UrlImageView ignore any late result for the old URL, while
                // the placeholder set just before shows until the new bitmap arrives.
                mUrl = ImageUrlBuilder.buildImageUrl(profilePhotoURL, squareImageOptions)
            }
        } else {
            // No profile photo. Drop any pending load, then set the appropriate default.
            mUrl = null
            // This must follow the mUrl assignment, because its setter calls setImageBitmap(null),
            // which would otherwise blank the placeholder.
            setDefaultUserImage(user)
        }
        this.user = user
    }

    /**
     * placeholderColor is a colour resource id, which CircleBitmapDrawable resolves for its ring.
     */
    public override fun setBitmap(bitmap: Bitmap) {
        val drawable = CircleBitmapDrawable(bitmap, placeholderColor)
        setImageDrawable(drawable)
    }

    public override fun onFailure(url: String) {
        val profilePhotoURL = user?.profilePhotoURL
        val isSameUrl = profilePhotoURL != null && profilePhotoURL == url
        // After user is cleared, setUser with the same URL passes the null check, and the URL
        // comparison no longer matches, so it loads again. The image is left as whatever
        // placeholder is showing.
        if (isSameUrl) {
            //we failed to load photo from url, so in setUser we will be forced to update it from photo url.
            user = null
        }
    }

    companion object {
        /**
         * Square dimensions built from the shared size, in contrast with the height-only options
         * the parent uses in setUrl.
         */
        private val squareOptions = lazy(LazyThreadSafetyMode.NONE) { Dimensions(size) }
        private val squareImageOptions: Dimensions by squareOptions
    }

}
