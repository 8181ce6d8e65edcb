/*
 * Shows one of the WebPage entries in a WebContentFragment. A caller uses start, which wraps the
 * page in a Parcelable Data extra. onCreate reads that extra back before the base setup, and
 * createMainFragment builds the fragment from the page's url and title. When no page arrives, the
 * activity finishes but still completes its creation.
 */
package io.lanrerel.driver.ui.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.common.view.content.WebContentFragment
import com.oga.driver.R
import io.lanrerel.driver.helpers.ParcelExtras

class WebViewActivity : BaseActivity() {
    companion object Launcher {
        fun start(fragment: Fragment, type: WebPage) {
            val intent = Intent(fragment.activity, WebViewActivity::class.java)
            // The page travels as a Data parcel so that onCreate can read it with
            // getIntentExtraOr.
            ParcelExtras.putParcelInIntent(intent, Data(type))
            ViewUtil.withSingleTopClearTop(intent)
            fragment.startActivity(intent)
        }
    }

    private var page: WebPage? = null

    override fun shouldShowUpNavigation(): Boolean { return true }

    override fun onCreate(bundle: Bundle?) {
        // Read before super.onCreate so page is set before the base creation runs; with no extra,
        // the default Data has a null page.
        page = getIntentExtraOr { Data() }.page

        if (page == null) {
            finish()
        }

        // Still called after finish, because Android requires super.onCreate in every onCreate.
        super.onCreate(bundle)
    }

    override fun getLayoutId(): Int = R.layout.activity_generic_fragment_toolbar

    override fun createMainFragment(bundle: Bundle?): ContentFragment {
        val builder = WebContentFragment.Builder().apply {
            setUrl(page?.url)
            // With a null page the url is null and the title falls back to the generic request
            // error string.
            setTitleId(page?.titleId ?: R.string.dialog_generic_request_error)
        }

        return WebContentFragment().apply {
            configure(builder)
        }
    }

    enum class WebPage (val url: String, val titleId: Int) {
        TERMS("https://legal.example/static/legal/driver-terms-and-conditions.html", R.string.menu_legal_terms_splyt)
    }

    class Data() : Parcelable {
        var page: WebPage? = null
            private set

        constructor(type: WebPage) : this() { page = type }

        /**
         * Restores the page from the enum name written by writeToParcel; a null string leaves page
         * null.
         */
        constructor(parcel: Parcel) : this() {
            parcel.readString()?.let {
                page = WebPage.valueOf(it)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the enum constant's name, which the parcel constructor turns back into a
            // constant with valueOf.
            dest.writeString(page.toString())
        }

        override fun describeContents(): Int = 0

        companion object COMPANION {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android looks for it when
             * unparcelling.
             */
            @JvmField val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data = Data(parcel)
                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }
    }
}
