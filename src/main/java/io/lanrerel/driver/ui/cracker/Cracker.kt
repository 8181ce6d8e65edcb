/*
 * Describes a transient banner message and hands it to CrackerService for display. It is built
 * through create, configured with chained with* calls that each return the same instance, and sent
 * by show. The whole object is put into the service intent as a Serializable extra under tag.
 */
package io.lanrerel.driver.ui.cracker

import android.content.Context
import android.content.Intent
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.controller.service.CrackerService
import java.io.Serializable

/**
 * The constructor is private; instances come only from create.
 */
class Cracker private constructor(text: CharSequence) : Serializable {
    var text: CharSequence = text
        private set

    /**
     * Transient, so it is not serialized into the intent; the receiving side gets a null context.
     */
    @Transient
    private var context: Context? = null

    /**
     * Defaults to 4000; withDuration can replace it, for example with longDuration (8000).
     */
    var duration = defaultDuration
        private set

    var enterAnimation = defaultEnterAnimation
        private set

    var exitAnimation = defaultExitAnimation
        private set

    var color = ViewUtil.getColor(R.color.carnation)
        private set

    var style: Int = R.style.CrackerAnimation
        private set

    private var mode: CrackerStyle = CrackerStyle.DEFAULT

    var layoutRes: Int = R.layout.view_cracker_container
        private set

    var dismissed: Boolean = false
        private set

    fun withContext(context: Context): Cracker {
        this.context = context
        return this
    }

    fun withLayout(layoutRes: Int): Cracker {
        this.layoutRes = layoutRes
        return this
    }

    fun withDuration(duration: Long): Cracker {
        this.duration = duration
        return this
    }

    fun withColor(colorRes: Int): Cracker {
        this.color = ViewUtil.getColor(colorRes)
        return this
    }

    fun show(): Cracker {
        // The service is started from a new background thread, so show returns before the service
        // is started. withContext must be called first.
        Thread(Runnable {
            val intent = Intent(context, CrackerService::class.java)
            intent.putExtra(tag, this)
            context?.startService(intent)
        }).start()
        return this
    }

    fun dismiss() {
        // Only sets the flag on this instance.
        dismissed = true
    }

    companion object {
        // Intent extra tag
        var tag: String = "TAG_CRACKER"

        // Constant used to specify default animations to be used
        private var defaultEnterAnimation = -2
        private var defaultExitAnimation = -1

        private val shortDuration = 2000L
        var defaultDuration = 4000L
        var longDuration = 8000L

        fun create(text: CharSequence): Cracker {
            return Cracker(text)
        }
    }
}
