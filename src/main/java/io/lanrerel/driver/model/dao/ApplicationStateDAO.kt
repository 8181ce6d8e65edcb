/*
 * Stores one DriverSession through the companion, which reads the stored copy and, if there is
 * none, creates a default and saves it under a lock on the DAO instance. Each setter changes one
 * field while holding the session's monitor and saves the whole session. After the lock is
 * released it posts an EventBus event, so subscribers run outside the lock and see a state that
 * has already been saved.
 */
package io.lanrerel.driver.model.dao

import com.google.gson.reflect.TypeToken
import io.lanrerel.driver.model.DriverUpdatedEvent
import io.lanrerel.driver.model.EnabledState
import io.lanrerel.driver.model.ServerSessionHolder
import io.lanrerel.driver.model.model.DriverSession
import io.lanrerel.driver.model.model.user.Driver
import com.zalretro.common.model.User
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Type

/**
 * Holds the one DriverSession; every accessor goes through the companion, which creates and
 * stores a default on first use.
 */
class ApplicationStateDAO : BaseDAO<DriverSession>("application_state") {

    override fun getObjectType(): Type {
            return object : TypeToken<DriverSession>() {

            }.type
        }

    // There is a single application state, whatever id is requested
    override fun get(id: String): DriverSession? {
        // Delegating to the companion getter means a lookup by id can create and save a default
        // session if none is stored.
        return applicationState
    }

    companion object {
        val instance = ApplicationStateDAO()
        val applicationState: DriverSession
            get() {
                var applicationState = instance.first
                if (applicationState == null) {
                    // Double-checked creation: a second thread that also found nothing re-reads
                    // inside the lock, so only one default DriverSession is created and saved.
                    synchronized(instance) {
                        applicationState = instance.first
                        if (applicationState == null) {
                            applicationState = DriverSession()
                            instance.save(applicationState!!)
                        }
                    }
                }
                return applicationState!!
            }

        fun clearApplicationState() {
            // If nothing is stored yet, the getter first creates and saves a default session, and
            // that session is then deleted.
            instance.delete(applicationState)
        }

        fun setDriver(driver: Driver) {
            val applicationState = applicationState
            // Locking on the session object makes the field change and the save one step for other
            // setters using the same object.
            synchronized(applicationState) {
                applicationState.driver = driver
                instance.save(applicationState)
            }
            EventBus.getDefault().post(DriverUpdatedEvent(driver))
        }

        fun setServerSession(serverSession: User) {
            val applicationState = applicationState
            synchronized(applicationState) {
                applicationState.serverSession = serverSession
                instance.save(applicationState)
            }
            EventBus.getDefault().post(ServerSessionHolder(serverSession))
        }

        fun setEnableManualLocation(enable: Boolean) {
            val applicationState = applicationState
            synchronized(applicationState) {
                applicationState.isManualLocationEnabled = enable
                instance.save(applicationState)
            }
            EventBus.getDefault().post(EnabledState(enable))
        }

        val serverSession: User
            get() {
                val serverSession = applicationState.serverSession
                // When no server session is stored, a fresh User is returned each time; it is not
                // saved.
                return if (serverSession != null) serverSession else User()
            }

        val driver: Driver?
            get() = applicationState.driver

        val isManualLocationEnabled: Boolean
            get() = applicationState.isManualLocationEnabled
    }
}
