package io.lanrerel.driver

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import io.lanrerel.driver.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import kotlin.system.exitProcess

/**
 * Runs the program under Robolectric, its host here: the stand-in server, the app created from the
 * manifest, SplashActivity started, and each activity the app starts brought to the front. Reads
 * one line at a time from standard input:
 *   tap <id or text> | hold <id or text> | type <id> <text> | back | home | location <lat> <lng> [mock] |
 *   wait <seconds> | png <file> | server <dispatch command>
 * A dialler and a navigation app stand by for the intents the app sends to other apps.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    private lateinit var app: Application
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * The top of the back stack is the last controller added.
     */
    private val front get() = stack.lastOrNull()
    /**
     * The last screen printed; an unchanged screen is not printed again.
     */
    private var shown = ""
    /** The activity in the foreground; none once the driver has left the app with Home. */
    private var resumed: ActivityController<out Activity>? = null
    /**
     * Set by Home and cleared only when the app opens an activity, so the front activity is not
     * resumed behind the driver's back.
     */
    private var away = false
    /**
     * Toasts seen so far; a toast is printed only when this count grows.
     */
    private var toasts = 0

    @Test
    fun run() {
        // The server starts first so its URL is written before getApplication creates the lazy
        // application, which reads it.
        val server = StandInHost.startServer()
        app = RuntimeEnvironment.getApplication()
        StandInHost.prepareDevice(app)
        // Frames come as the clock moves, as on a screen, instead of each moving the clock on.
        ShadowChoreographer.setPaused(true)
        // GPS is reported as on, so the app's checks pass and simulated fixes from "location"
        // reach it.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Without these stand-by apps, the app's dial and navigation intents would resolve to no
        // activity.
        StandInHost.outsideApp(app, Intent.ACTION_DIAL, "tel")
        StandInHost.outsideApp(app, Intent.ACTION_VIEW, "google.navigation")
        // The splash screen is built directly, at the bottom of the stack, and does not go through
        // StandInHost.start.
        resumed = Robolectric.buildActivity(SplashActivity::class.java).setup().also { stack.add(it) }
        show()
        settle(3)
        // readLine returns null at the end of input, which ends the sequence and the run.
        generateSequence { readLine() }.forEach { line ->
            println("> $line")
            // With a limit of 3, the third word of "type <id> <text>" keeps the spaces in the
            // text.
            val words = line.trim().split(" ", limit = 3)
            try {
                // tap and hold take the rest of the line as the key, so texts with spaces can be
                // named.
                when (words[0]) {
                    "tap", "hold" -> act(words[0], line.substringAfter(' ').trim())
                    "type" -> (find(words[1]) as? EditText ?: dialog?.window?.decorView?.let { StandInHost.findField(it) })?.setText(words.getOrElse(2) { "" })
                    "back" -> front?.get()?.onBackPressed()
                    "home" -> { resumed?.pause()?.stop(); resumed = null; away = true }
                    "location" -> line.split(" ").let {
                        // Split without a limit; a fourth word "mock" marks the fix as coming from
                        // a mock provider.
                        shadowOf(app.getSystemService(LocationManager::class.java))
                                .simulateLocation(StandInHost.fix(it[1].toDouble(), it[2].toDouble(), it.getOrNull(3) == "mock"))
                    }
                    "wait" -> settle(words[1].toLong())
                    "png" -> png(File(words[1]))
                    "server" -> server.command(line.substringAfter(' '))
                    else -> println("commands: tap, hold, type, back, home, location, wait, png, server")
                }
            } catch (e: Exception) {
                // A failing command is printed and reading goes on with the next line.
                println("failed: $e")
            }
            // Every command is followed by a second of app time for the app to react.
            settle(1)
        }
        server.stop()
    }

    /** Lets time pass, brings each started activity to the front and prints what it shows. */
    private fun settle(seconds: Long) {
        // The block always returns false, so this runs for the full time, repeating these steps
        // after every pump of the looper.
        StandInHost.waitFor(seconds) {
            // Each activity the app started is brought to the front as soon as it is seen.
            StandInHost.requestedActivity(app)?.let { open(it) }
            // A finished activity leaves; the one below it comes back to the front.
            stack.filter { it.get().isFinishing }.forEach { close(it) }
            // Once the resumed activity has closed, the one now at the front is restarted and
            // resumed, unless the driver has gone Home.
            if (resumed == null && !away) resumed = front?.restart()?.resume()
            front?.get()?.window?.decorView?.let { draw(it) }
            // Printed only when the count grew since the last pass; a second toast with the same
            // text still shows.
            if (ShadowToast.shownToastCount() > toasts) println("== toast: ${ShadowToast.getTextOfLatestToast()}")
            toasts = ShadowToast.shownToastCount()
            show()
            false
        }
    }

    /**
     * Brings the activity that [intent] names to the front. As on a phone, a new task clears the
     * activities, and clear-top closes those above an existing one of that class, which gets the
     * intent when it is single-top and is made anew otherwise.
     */
    private fun open(intent: Intent) {
        // The foreground activity is paused and stopped before another takes its place, so every
        // activity below the front is stopped.
        resumed?.pause()?.stop()
        resumed = null
        away = false
        // The stack is copied because close removes from it while it is walked.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { close(it) }
        // Only with clear-top does an activity of that class already on the stack count; the
        // newest one is taken.
        val existing = stack.lastOrNull { it.get().javaClass.name == intent.component!!.className }
                ?.takeIf { intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 }
        // Closes everything above the existing activity; it becomes the front.
        existing?.let { found -> stack.subList(stack.indexOf(found) + 1, stack.size).toList().forEach { close(it) } }
        // Single-top comes either from the intent's flag or from the launch mode in the manifest.
        val singleTop = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
                app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        // The existing activity was stopped at the start of open, so it is restarted before it
        // gets the new intent.
        resumed = if (existing != null && singleTop) existing.restart().newIntent(intent).resume() else {
            existing?.let { close(it) }
            // StandInHost.start also records the controller for controllerOf.
            StandInHost.start(intent).also { stack.add(it) }
        }
    }

    /** Finishes and destroys an activity, pausing and stopping it first when it is in the foreground. */
    private fun close(activity: ActivityController<out Activity>) {
        activity.get().finish()
        // finish comes first so the activity is finishing while it pauses; only the foreground one
        // still needs pausing and stopping.
        if (activity === resumed) activity.pause().stop().also { resumed = null }
        activity.destroy()
        stack.remove(activity)
    }

    /** A dialog over the front activity, if one shows. */
    private val dialog get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The windows that the app draws over other apps, such as the return-to-app bubble. */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filter {
        (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && it.visibility == View.VISIBLE
    }

    /**
     * Prints the activity at the front (or the home screen), a dialog over it and what the app
     * draws over other apps, with their visible texts (or class names), when that changed.
     */
    private fun show() {
        // Nothing is printed while the stack is empty.
        val activity = front?.get() ?: return
        var screen = if (away) "== home screen" else "== ${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}"
        if (!away) dialog?.window?.decorView?.let { screen += "\n== dialog: ${texts(it)}" }
        overlays().forEach { screen += "\n== over other apps: ${texts(it).ifEmpty { it.javaClass.simpleName }}" }
        if (screen != shown) println(screen)
        shown = screen
    }

    private fun texts(view: View) = mutableListOf<String>().also { collectTexts(view, it) }.joinToString(" | ")

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden view and everything under it contribute no texts.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    /** Taps a view, or like a touch the nearest parent that takes clicks; a row of a list is chosen through its list. */
    private fun tap(view: View) {
        val list = view.parent as? AdapterView<*>
        // Rows reuse child views, so the position is the child's index plus the first visible
        // position: the third child with row 10 at the top is row 12.
        if (list == null) StandInHost.tap(view) else list.performItemClick(view, list.indexOfChild(view) + list.firstVisiblePosition, 0)
    }

    /** A tap or a long press on the view with this id or text, or a tap on an options-menu item; a disabled one takes none. */
    private fun act(how: String, key: String) {
        val view = find(key)
        // The menu is searched only for a tap and only when no view matches.
        val item = if (view == null && how == "tap") menuItem(key) else null
        when {
            view?.isEnabled == false || item?.isEnabled == false -> println("$key is disabled")
            view != null -> if (how == "tap") tap(view) else view.performLongClick()
            // item is non-null only when menuItem found a front activity, so front is set here.
            item != null -> front!!.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)
            else -> println("no view $key")
        }
    }

    /** The front activity's options-menu item with this id or title, from its action bar's menu as the overflow lists it. */
    private fun menuItem(key: String): MenuItem? {
        val activity = front?.get()?.takeUnless { away } ?: return null
        return StandInHost.viewsOf(activity.window.decorView, Toolbar::class.java).flatMap { bar -> (0 until bar.menu.size()).map { bar.menu.getItem(it) } }.firstOrNull {
            // Titles match ignoring case; items with id 0 are skipped because getResourceEntryName
            // throws for an id that names no resource.
            it.isVisible && (it.title?.toString().equals(key, true) || it.itemId != 0 && app.resources.getResourceEntryName(it.itemId) == key)
        }
    }

    /** The view with this id or text in the dialog, the front activity or a window over other apps. */
    private fun find(key: String): View? = (listOfNotNull(dialog?.window?.decorView, front?.get()?.window?.decorView)
            .takeUnless { away }.orEmpty() + overlays()).firstNotNullOfOrNull { find(it, key) }

    /** A view under [root] with this id or text, or [root] itself when its class has this name. */
    private fun find(root: View, key: String): View? {
        if (root.javaClass.simpleName == key) return root
        // getIdentifier returns 0 when the package has no id of that name; the key is then tried
        // as a text.
        val id = app.resources.getIdentifier(key, "id", app.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        return StandInHost.findText(root, key)
    }

    /** Draws a frame, as the screen would; views that move as they draw (a drawer opening) go on. */
    private fun draw(view: View): Bitmap {
        // createBitmap throws for a zero width or height, as a view not yet laid out has, so each
        // side is at least 1.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun png(file: File) {
        val bitmap = draw(front?.get()?.window?.decorView ?: return)
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Set before JUnit starts Robolectric, which reads it when it loads the Android
            // framework jars.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore().run(Request.method(Launcher::class.java, "run"))
            result.failures.forEach { println(it.trace) }
            // The exit code tells a calling script whether the run succeeded; exiting also ends
            // threads still running.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
