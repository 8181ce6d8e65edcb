package io.lanrerel.driver

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.oga.driver.R
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.activity.SplashActivity
import io.lanrerel.driver.ui.activity.VotesActivity
import io.lanrerel.driver.ui.activity.login.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import standin.server.StandInServer
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/**
 * The host's part of a run under Robolectric: the stand-in server on a free loopback port, the
 * app's own server-URL setting pointed at it before the application is created (tests run with
 * a lazily created application), and the main looper pumped while real time passes.
 */
object StandInHost {

    /** The stand-in server's seed data. */
    private val seedData: Path = Paths.get("stubs/server/data.json")

    /**
     * One controller per service class, so a service started again gets the new intent on the same
     * instance, as on Android.
     */
    private val services = mutableMapOf<Class<Service>, ServiceController<Service>>()

    fun startServer(data: Path = seedData): StandInServer {
        // Port 0 lets the server take any free port; the port it got is read back for the URL.
        val server = StandInServer.start(0, data)
        // Must happen before the application is created, which reads this setting when it starts.
        writeServerUrl("ws://127.0.0.1:${server.port()}/")
        return server
    }

    /** Runs [block] with the stand-in server, seeded from [data], and the app it points at, created on a prepared device. */
    fun runApp(data: Path = seedData, block: (server: StandInServer, app: Application) -> Unit) {
        val server = startServer(data)
        try {
            // getApplication creates the lazy application here, after startServer wrote the URL;
            // the device is prepared before the block runs.
            block(server, RuntimeEnvironment.getApplication().also { prepareDevice(it) })
        } finally {
            // The server stops even when the block fails an assertion.
            server.stop()
        }
    }

    /** A copy of the seed data with the first [from] replaced by [to], for a server in another state. */
    fun seedDataWith(from: String, to: String): Path {
        // The copy is deleted when the JVM exits.
        val data = File.createTempFile("data", ".json").apply { deleteOnExit() }
        // Kotlin's replaceFirst takes [from] literally and changes only its first occurrence; if
        // [from] is absent, the data is unchanged.
        data.writeText(seedData.toFile().readText().replaceFirst(from, to))
        return data.toPath()
    }

    /** Writes the setting that the secret menu stores, in the format of Android's preferences file. */
    private fun writeServerUrl(url: String) {
        // This is the app's data directory under Robolectric; a preferences file written here is
        // read as the app's default shared preferences.
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.oga.driver-dataDir").toFile()
        val prefs = File(dataDir, "shared_prefs/com.oga.driver_preferences.xml")
        prefs.parentFile.mkdirs()
        // The URL goes into the XML as it is, so it must contain no & or <.
        prefs.writeText("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n" +
                "<map>\n    <string name=\"KEY_DEBUG_WSAPI_URL\">$url</string>\n</map>\n")
    }

    /** The device's side: the permissions granted, battery optimisation off, drawing over apps allowed. */
    fun prepareDevice(app: Application) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        ShadowSettings.setCanDrawOverlays(true)
    }

    /**
     * Android's part in starting what the app asked for: runs the services it started, and creates
     * and resumes the next activity it started, if any.
     */
    fun startRequested(app: Application): ActivityController<Activity>? = requestedActivity(app)?.let { start(it) }

    /** Runs the services that the app started; returns the next intent that it started for one of its activities. */
    @Suppress("UNCHECKED_CAST")
    fun requestedActivity(app: Application): Intent? {
        // Every started service is run before activities are looked at, so a service's own starts
        // are handled within the same call.
        while (true) {
            val service = shadowOf(app).nextStartedService ?: break
            val type = Class.forName(service.component!!.className) as Class<Service>
            // Each run gets the latest intent, with flags 0 and start id 1.
            services.getOrPut(type) { Robolectric.buildService(type, service).create() }.withIntent(service).startCommand(0, 1)
        }
        // nextStartedActivity takes the intent off the queue, so each started activity is returned
        // once; an intent for another app is printed and null is returned.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        // An intent for another app (a dialler, navigation, the store) is only reported.
        return intent.takeIf { it.component?.className?.startsWith("io.lanrerel.") == true }
                ?: null.also { println("to another app: ${intent.action} ${intent.data}") }
    }

    /** The controller that runs the app's service of [type], once the app has started it. */
    @Suppress("UNCHECKED_CAST")
    fun serviceOf(type: Class<out Service>): ServiceController<Service>? = services[type as Class<Service>]

    /** Creates and resumes the activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
                    .also { activities.add(it) }

    /**
     * Every activity started through start, in order; controllerOf takes the newest match and
     * throws for one not started here, such as a directly built splash screen.
     */
    private val activities = mutableListOf<ActivityController<Activity>>()

    /** The controller that runs [activity]'s lifecycle, for an activity that the app started. */
    fun controllerOf(activity: Activity): ActivityController<Activity> = activities.last { it.get() === activity }

    /** Waits for the app to start an activity of the given type and brings it up. */
    fun <T : Activity> awaitActivity(app: Application, type: Class<T>, seconds: Long = 20): T? {
        var found: T? = null
        waitFor(seconds) {
            // An activity of another type is still created and resumed, but the wait goes on.
            startRequested(app)?.get()?.let { if (type.isInstance(it)) found = type.cast(it) }
            found != null
        }
        return found
    }

    /** Starts the app at its splash screen and signs a seeded driver in through the login screen. */
    fun signIn(app: Application, email: String = "dana@example.com", password: String = "driver1pass"): Activity? {
        // The splash screen is built directly, so it is not in the list that controllerOf
        // searches.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val login = awaitActivity(app, LoginActivity::class.java) ?: return null
        login.findViewById<EditText>(R.id.login_email).setText(email)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        return awaitActivity(app, MainActivity::class.java)
    }

    /**
     * Lets the services that the main screen started run, taps the online switch and runs the
     * services again as the driver's state changes; returns whether the server got the new state.
     */
    fun goOnline(server: StandInServer, app: Application, main: Activity): Boolean {
        // The block returns false, so the services run for the full three seconds before the
        // switch is tapped.
        waitFor(3) { startRequested(app); false }
        main.findViewById<View>(R.id.switch_state).performClick()
        return waitFor(10) { startRequested(app); "driver.update-state" in server.receivedMethods() }
    }

    /** A GPS fix at [lat], [lng] taken now, from a mock provider when [mock]. */
    fun fix(lat: Double, lng: Double, mock: Boolean = false) = Location(LocationManager.GPS_PROVIDER).apply {
        // Both the wall-clock time and the elapsed-realtime stamp are set, so a check on either
        // finds a fresh fix.
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = System.nanoTime(); isMock = mock
    }

    /** The first text field under [view]. */
    fun findField(view: View): EditText? = viewsOf(view, EditText::class.java).firstOrNull()

    /** The views of [type] under [view], [view] included, in layout order. */
    fun <T : View> viewsOf(view: View, type: Class<T>): List<T> = if (type.isInstance(view)) listOf(type.cast(view))
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewsOf(group.getChildAt(it), type) } }.orEmpty()

    /** Signs the driver in, goes online and accepts the ride request that the server offers; returns the main screen. */
    fun acceptRide(server: StandInServer, app: Application): Activity {
        val main = signIn(app)!!
        goOnline(server, app, main)
        server.command("offer")
        // performClick on the next line throws if the accept button never appears.
        waitFor(10) { main.findViewById<View>(R.id.button_accept)?.isShown == true }
        main.findViewById<View>(R.id.button_accept).performClick()
        // The ride counts as accepted once the journey is stored and the "arrived" action shows.
        waitFor(15) { JourneyStateDAO.journey != null && findText(main.window.decorView, app.getString(R.string.journey_action_arrived)) != null }
        return main
    }

    /**
     * Runs the accepted ride on the main screen to its end: arrived, pickup and drop-off through the
     * group's action sheet, the fare charged, the summary finished and the passenger voted up.
     * Returns the main screen that the app starts after the vote.
     */
    fun completeRide(app: Application, main: Activity): MainActivity? {
        tapText(main, app.getString(R.string.journey_action_arrived))
        tapText(main, app.getString(R.string.journey_action_pickup))
        // Row 0 of the group's action sheet.
        chooseAction(0)
        tapText(main, app.getString(R.string.journey_action_dropoff))
        chooseAction(0)
        val votes = chargeAndFinish(app, main) ?: return null
        votes.findViewById<View>(R.id.view_vote_up_container).performClick()
        return awaitActivity(app, MainActivity::class.java)
    }

    /** Charges the fare once the charge screen shows and finishes the summary; returns the vote screen. */
    fun chargeAndFinish(app: Application, main: Activity): VotesActivity? {
        waitFor(10) { main.findViewById<EditText>(R.id.text_fare)?.isShown == true }
        main.findViewById<EditText>(R.id.text_fare).setText("12.50")
        main.findViewById<View>(R.id.button_submit).performClick()
        tapText(main, app.getString(R.string.generic_finish))
        return awaitActivity(app, VotesActivity::class.java)
    }

    /** Taps the view that shows [text] once it shows. */
    fun tapText(activity: Activity, text: String) {
        waitFor(10) { findText(activity.window.decorView, text) != null }
        findText(activity.window.decorView, text)?.let { tap(it) }
    }

    /** Taps a view, or like a touch the nearest parent that takes clicks. */
    fun tap(view: View) {
        var target = view
        // Walks up to the nearest parent with a click listener, stopping at a list, whose rows
        // take item clicks instead; with none found, the view itself is clicked.
        while (!target.hasOnClickListeners() && target.parent is View && target.parent !is AdapterView<*>) target = target.parent as View
        (if (target.hasOnClickListeners()) target else view).performClick()
    }

    /** Chooses a row of the list dialog that shows, such as a passenger group's action sheet. */
    fun chooseAction(row: Int) {
        // The cast on the next line throws unless the latest dialog is a support AlertDialog.
        waitFor(5) { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, row, 0)
    }

    /** The shown view under [view] whose text or content description is [text], ignoring case. */
    fun findText(view: View, text: String): View? {
        // A TextView is matched by its text, any other view by its content description.
        val label = if (view is TextView) view.text else view.contentDescription
        if (view.isShown && label?.toString().equals(text, true)) return view
        // Depth-first, so the first match in layout order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Another app on the device that takes [action] on [scheme] URIs. */
    fun outsideApp(app: Application, action: String, scheme: String) {
        // The scheme names the activity, so each scheme gets its own stand-by app.
        val component = ComponentName("other.app", "other.app.$scheme")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it
            // would never match.
            addDataScheme(scheme); addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    /** Pumps the main looper until [done] holds or [seconds] pass; returns whether it held. */
    fun waitFor(seconds: Long, done: () -> Boolean): Boolean {
        // The deadline is in real time, not Android time.
        val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
        var last = System.nanoTime()
        while (last < end) {
            // Checks the condition about twenty times a second.
            Thread.sleep(50)
            // Android's clock moves by the real time that passed.
            val now = System.nanoTime()
            // Android's clock moves by exactly the real time that passed, and whatever falls due
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
            if (done()) return true
        }
        // One last check after the deadline, so a condition that holds at the end still counts.
        return done()
    }
}
