/*
 * Tracks which of the app's activities are started and tells listeners whether the app is visible.
 * Lifecycle callbacks are registered when the tracker is built, and each start or stop updates a
 * SparseArray of weak references keyed by activity hash code. Every update then prunes that array,
 * sets started, and compares it with visible to decide whether a report is due. All reports go
 * through the single visibilityCallback lambda, which can be cancelled by MainThread.
 */
package io.lanrerel.driver.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.SparseArray
import com.zalretro.common.ListenerSet
import io.lanrerel.driver.helpers.MainThread
import java.lang.ref.WeakReference

class ActivityTracker {

    var visible: Boolean = false
        private set

    private var started: Boolean = false

    private val listeners = ListenerSet<VisibilityListener>()

    private var activities = SparseArray<WeakReference<Activity>>()

    /**
     * The lambda reads started when it runs, not when it is posted, so a delayed run copies the
     * latest state into visible. Keeping one instance lets the same object be passed both to
     * cancelAction and to postDelayedAction.
     */
    private val visibilityCallback = {
        visible = started
        listeners.forEach {
            it.onVisibilityChanged(visible)
        }
        Unit
    }

    /**
     * SparseArray orders by key, so this is the activity with the lowest hash code, not the last
     * one started. It is null when nothing is tracked or when that activity was collected after
     * the last prune.
     */
    val currentActivity: Activity?
        get() = if (activities.size() == 0) {
            null
        } else {
            activities.get(activities.keyAt(0)).get()
        }

    fun addListener(listener: VisibilityListener) {
        listeners.add(listener)
    }

    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // do nothing
        }

        override fun onActivityStarted(activity: Activity) {
            // The key is the hash code so that the matching stop removes this same entry; starting
            // the same activity again just replaces it.
            activities.put(activity.hashCode(), WeakReference(activity))
            refreshActivities()
        }

        override fun onActivityResumed(activity: Activity) {
            // do nothing
        }

        override fun onActivityPaused(activity: Activity) {
            // do nothing
        }

        override fun onActivityStopped(activity: Activity) {
            activities.remove(activity.hashCode())
            refreshActivities()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
            // do nothing
        }

        override fun onActivityDestroyed(activity: Activity) {
            // do nothing
        }

        private fun refreshActivities() {
            pruneFinishedActivities()
        }
    }

    init {
        // This reads SplytApplication.application, so the tracker can only be built after the
        // application instance has been set.
        SplytApplication.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun pruneFinishedActivities() {
        val newActivities = SparseArray<WeakReference<Activity>>()
        for (index in 0 until activities.size()) {
            val key = activities.keyAt(index)
            val activityReference = activities.get(key)
            val activity = activityReference.get()
            // Collected or finishing activities are dropped on every start or stop, so a finishing
            // activity stops counting as visible even before its own stop arrives.
            if (activity == null || activity.isFinishing) {
                continue
            }
            newActivities.put(key, activityReference)
        }
        activities = newActivities
        started = (activities.size() > 0)
        notifyVisibilityIfChanged()
    }

    // Becoming visible is reported at once, going to the background only after a short delay
    private fun notifyVisibilityIfChanged() {
        // Example: A stops, so started is false while visible is true, and a report is posted for
        // 50 ms later. B starts within 50 ms, and this cancel drops that report; started and
        // visible are then both true, so no listener is called.
        MainThread.cancelAction(visibilityCallback)
        if (started != visible) {
            if (started) {
                visibilityCallback()
            } else {
                MainThread.postDelayedAction(50, visibilityCallback)
            }
        }
    }
}
