/*
 * A journey record subclass that lets callers replace the stored journey.
 */
package io.lanrerel.driver.model.model.journey

class EditableJourneyRecord : JourneyRecord() {

    fun setJourney(journey: Journey?) {
        mJourney = journey
    }
}
