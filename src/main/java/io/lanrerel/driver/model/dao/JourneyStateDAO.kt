/*
 * Keeps one EditableJourneyRecord, held in a field of a private DAO instance and exposed only
 * through the companion. The companion getter fills that field from the stored singleton or, if
 * none exists, from a new record that it saves. Each companion method is synchronized on the
 * companion, so read, change and save happen as one step. Changes to the journey are saved and
 * then posted as a JourneyHolder event.
 */
package io.lanrerel.driver.model.dao

import com.google.gson.reflect.TypeToken
import io.lanrerel.driver.model.JourneyHolder
import io.lanrerel.driver.model.model.journey.EditableJourneyRecord
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.model.model.journey.JourneyRecord
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Type

/**
 * Keeps one EditableJourneyRecord, cached in memory and persisted through the singleton store.
 */
class JourneyStateDAO : BaseDAO<EditableJourneyRecord>("journey_state") {
    override fun getObjectType(): Type {
            return object : TypeToken<EditableJourneyRecord>() {

            }.type
        }

    private var journeyState: EditableJourneyRecord? = null

    override fun isSingletonDAO(): Boolean = true

    // There is a single journey state, whatever id is requested
    override fun get(id: String): EditableJourneyRecord? {
        // Resolving through the companion means any id returns the one record, creating and saving
        // a default if none exists.
        return Companion.journeyState
    }

    @Synchronized
    override fun save(item: EditableJourneyRecord) {
        // The cache is set only after super.save returns, so if saving throws, the old cached
        // record stays in place.
        super.save(item)
        journeyState = item
    }

    override fun delete(item: EditableJourneyRecord) {
        journeyState = null
        super.delete(item)
    }

    companion object {
        private val instance = JourneyStateDAO()

        /**
         * This lock is on the companion, while save on the DAO instance locks the instance, so the
         * two use separate monitors.
         */
        @get:Synchronized
        private val journeyState: EditableJourneyRecord
            get() {
                val dao = instance
                var journeyState = dao.journeyState
                if (journeyState == null) {
                    journeyState = dao.singletonInstance
                    if (journeyState == null) {
                        journeyState = EditableJourneyRecord()
                        dao.save(journeyState)
                    }
                    // Caching here means later reads skip the store until delete clears the field.
                    dao.journeyState = journeyState
                }
                return journeyState
            }

        @get:Synchronized
        val journey: Journey?
            get() = journeyState.journey

        @Synchronized
        fun setJourney(journey: Journey?) {
            val journeyState = journeyState
            journeyState.setJourney(journey)
            instance.save(journeyState)
            EventBus.getDefault().post(JourneyHolder(journey))
        }

        @Synchronized
        fun markGroupAsState(groupId: String?, state: JourneyPassengerGroup.PassengerGroupState?) {
            val journey = journey
            val group = journey?.getJourneyPassengerGroupWithId(groupId)

            // Does nothing if there is no journey, no group with that id, or no state, so no save
            // happens and no event is posted.
            if (journey == null || group == null || state == null) return

            group.state = state
            // The group is changed in place on the cached journey, and setJourney then saves the
            // record and posts the event. The companion monitor is reentrant, so this nested call
            // does not block.
            setJourney(journey)
        }

        @Synchronized
        fun clearJourneyState() {
            // clear() deletes each stored state through delete, which also resets the cached state.
            instance.clear()
        }

        @Synchronized
        fun clearCurrentJourneyState() {
            // Unlike setJourney, this clears the journey and saves it, but posts no JourneyHolder
            // event.
            val journeyState = journeyState
            journeyState.setJourney(null)
            instance.save(journeyState)
        }

        @get:Synchronized
        val journeyStateObject: JourneyRecord
            get() = journeyState
    }
}
