/*
 * Registers four push handlers with the network service, two for driver lookups and two for
 * journeys, and turns each push into app state or EventBus posts. Lookup pushes are forwarded to
 * EventBus as their parameters. A created journey is stored in JourneyStateDAO and announced as a
 * JourneyEvent. An updated journey is first compared with the stored one to pick a notice, then
 * stored, then a ringtone is played. Each handler is built once on first use, so stopPushListeners
 * removes the same instances that startPushListeners added.
 */
package io.lanrerel.driver.controller.service

import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.NetworkService
import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.controller.network.push.DriverLookupUpdatedPush
import io.lanrerel.driver.controller.network.push.JourneyCreatedPush
import io.lanrerel.driver.controller.network.push.JourneyPush
import io.lanrerel.driver.controller.network.push.JourneyUpdatedPush
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.helpers.RingerController
import io.lanrerel.driver.model.JourneyEvent
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.ui.cracker.CrackerHost
import org.greenrobot.eventbus.EventBus
import kotlin.LazyThreadSafetyMode

object JourneyPushListenerManager : CrackerHost {

    /**
     * Read once, when this object is first touched, and used both as the handlers' context and as
     * the CrackerHost context.
     */
    private val application = SplytApplication.application
    override fun getContext() = application

    /**
     * lazy with LazyThreadSafetyMode.NONE builds the handler without locking; it is created once
     * and reused for every later add and remove call.
     */
    private val driverLookupCreatedPush by lazy(LazyThreadSafetyMode.NONE) {
        object : DriverLookUpCreatedPush(application) {
            override fun onReceived(parameters: Parameters?) {
                parameters?.let {
                    it.timeout?.let {
                        // The lookup's answer timeout is kept for lookups loaded later.
                        ApplicationHelper.incomingTimeout = it
                    }
                    // This `it` is the outer Parameters, not the timeout, so the whole lookup is
                    // posted even when it carries no timeout.
                    EventBus.getDefault().post(it)
                }
            }
        }
    }

    private val driverLookupUpdatedPush by lazy(LazyThreadSafetyMode.NONE) {
        object : DriverLookupUpdatedPush(application) {
            override fun onReceived(parameters: Parameters?) {
                EventBus.getDefault().post(parameters)
            }
        }
    }

    private val journeyCreatedPush by lazy(LazyThreadSafetyMode.NONE) {
        object : JourneyCreatedPush(application) {
            override fun onReceived(response: JourneyPush.Response?) {
                response?.journey?.let {
                    JourneyStateDAO.setJourney(it)
                    EventBus.getDefault().post(JourneyEvent(it))
                }
            }
        }
    }

    private val journeyUpdatedPush by lazy(LazyThreadSafetyMode.NONE) {
        object : JourneyUpdatedPush(application) {
            override fun onReceived(response: JourneyPush.Response?) {
                response?.journey?.let {
                    // The stored journey must be read before setJourney overwrites it, or
                    // evaluateJourneyChange would compare the new journey with itself.
                    val origJourney = JourneyStateDAO.journey
                    evaluateJourneyChange(it, origJourney)
                    JourneyStateDAO.setJourney(it)
                    RingerController.playDefaultRingtone(application)
                }
            }
        }
    }

    fun startPushListeners() {
        NetworkService.getInstance()?.addListeners(driverLookupCreatedPush,
                                                   driverLookupUpdatedPush,
                                                   journeyCreatedPush,
                                                   journeyUpdatedPush
        )
    }

    fun stopPushListeners() {
        NetworkService.getInstance()?.removeListeners(driverLookupCreatedPush,
                                                      driverLookupUpdatedPush,
                                                      journeyCreatedPush,
                                                      journeyUpdatedPush)
    }

    /**
     * Only the first matching case shows a notice, so cancelling all groups wins over any
     * classic/pool change. The pool-to-classic case needs an old journey whose isOneCanceled was
     * false; with no stored journey, `oldJourney?.isOneCanceled == false` is false and nothing is
     * shown.
     */
    private fun evaluateJourneyChange(newJourney: Journey, oldJourney: Journey?) {
        when {
            newJourney.didAllGroupsCancel() -> CrackerHost.CrackerHelper.showJourneyCancelled(this)
            oldJourney?.isClassic() == true && !newJourney.isClassic() -> CrackerHost.CrackerHelper.showClassicToPool(this)
            !newJourney.isClassic() && newJourney.isOneCanceled && oldJourney?.isOneCanceled == false -> CrackerHost.CrackerHelper.showPoolToClassic(this)
        }
    }
}
