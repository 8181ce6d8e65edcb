/*
 * Names each notifier screen state and ties it to the fragment class instantiated for it.
 */
package io.lanrerel.driver.ui.activity.notifier

import io.lanrerel.driver.ui.fragment.notifier.NoInternetFragment
import io.lanrerel.driver.ui.fragment.notifier.NotifierFragment

enum class NotifierState constructor(val fragmentClass: Class<out NotifierFragment>) {
    NO_INTERNET(NoInternetFragment::class.java)
}
