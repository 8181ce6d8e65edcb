/*
 * Declares the single refresh hook that SummaryFragment implements and binds.
 */
package io.lanrerel.driver.ui.fragment.journey.summary

interface SummaryRefresher {

    fun refresh()
}
