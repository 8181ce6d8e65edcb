/*
 * Lets any component that can supply a Context show cracker banners through CrackerHelper. Each
 * helper method builds a Cracker with long duration, applies a layout and sometimes a color, then
 * shows it. The companion holds the last shown text and time, which every host shares, so
 * identical messages arriving close together are dropped.
 */
package io.lanrerel.driver.ui.cracker

import android.content.Context
import com.oga.driver.R

interface CrackerHost {
    fun getContext(): Context?

    object CrackerHelper {
        private fun createCracker(
            host: CrackerHost,
            text: String?,
            useLongDuration: Boolean
        ): Cracker? {
            // A null text, for example when the host has no context, is treated as the empty
            // string.
            val safeText = text ?: ""

            val timeNow = System.currentTimeMillis()
            // Example: the same text shown at 1000 and again at 4500 gives 3500, below
            // defaultDuration (4000), so it is dropped; at 5200 the gap is 4200 and it is shown.
            // Long durations still use the 4000 window.
            return if (CrackerHost.lastShownTime != null && CrackerHost.lastText != null &&
                timeNow - CrackerHost.lastShownTime!! < Cracker.defaultDuration &&
                CrackerHost.lastText == safeText
            ) {
                // to prevent multiple messages
                null
            } else {
                // Recorded before the context check, so a message that fails for lack of context
                // still blocks repeats within the window.
                CrackerHost.lastShownTime = timeNow
                CrackerHost.lastText = safeText

                val context = host.getContext()
                if (context != null) {
                    Cracker.create(safeText).withContext(context).also {
                        if (useLongDuration) {
                            it.withDuration(Cracker.longDuration)
                        }
                    }
                } else {
                    null
                }
            }
        }

        fun showJourneyCancelled(host: CrackerHost) {
            createCracker(
                host,
                host.getContext()?.getString(R.string.dialog_journey_cancelled),
                true
            )?.run {
                // Uses the classic-to-pool layout with the default color.
                withLayout(R.layout.view_cracker_classic_to_pool).show()
            }
        }

        fun showClassicToPool(host: CrackerHost) {
            createCracker(
                host,
                host.getContext()?.getString(R.string.cracker_classic_to_pool),
                true
            )?.run {
                withColor(R.color.dark).withLayout(R.layout.view_cracker_classic_to_pool).show()
            }
        }

        fun showPoolToClassic(host: CrackerHost) {
            createCracker(
                host,
                host.getContext()?.getString(R.string.cracker_pool_to_classic),
                true
            )?.run {
                withColor(R.color.dark).withLayout(R.layout.view_cracker_classic_to_pool).show()
            }
        }
    }

    companion object {
        var lastShownTime: Long? = null
        var lastText: String? = null
    }
}
