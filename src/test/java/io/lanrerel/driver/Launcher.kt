package io.lanrerel.driver

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import kotlin.system.exitProcess

/**
 * Runs the program under Robolectric, its host here: the stand-in server, the app created from the
 * manifest, SplashActivity started, and each activity the app starts brought to the front. Reads
 * one line at a time from standard input:
 *   tap <id or text> | hold <id or text> | type <id> <text> | back | location <lat> <lng> [mock] | wait <seconds> |
 *   png <file> | server <dispatch command>
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    private lateinit var app: Application
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val front get() = stack.lastOrNull()
    private var shown = ""

    @Test
    fun run() {
        val server = StandInHost.startServer()
        app = RuntimeEnvironment.getApplication()
        StandInHost.prepareDevice(app)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        stack.add(Robolectric.buildActivity(SplashActivity::class.java).setup())
        show()
        settle(3)
        generateSequence { readLine() }.forEach { line ->
            println("> $line")
            val words = line.trim().split(" ", limit = 3)
            try {
                when (words[0]) {
                    "tap" -> find(line.substringAfter(' ').trim())?.let { tap(it) } ?: println("no view ${words[1]}")
                    "hold" -> find(line.substringAfter(' ').trim())?.performLongClick() ?: println("no view ${words[1]}")
                    "type" -> (find(words[1]) as? EditText ?: dialog?.window?.decorView?.let { StandInHost.findField(it) })?.setText(words.getOrElse(2) { "" })
                    "back" -> front?.get()?.onBackPressed()
                    "location" -> line.split(" ").let {
                        shadowOf(app.getSystemService(LocationManager::class.java))
                                .simulateLocation(StandInHost.fix(it[1].toDouble(), it[2].toDouble(), it.getOrNull(3) == "mock"))
                    }
                    "wait" -> settle(words[1].toLong())
                    "png" -> png(File(words[1]))
                    "server" -> server.command(line.substringAfter(' '))
                    else -> println("commands: tap, hold, type, back, location, wait, png, server")
                }
            } catch (e: Exception) {
                println("failed: $e")
            }
            settle(1)
        }
        server.stop()
    }

    /** Lets time pass, brings each started activity to the front and prints what it shows. */
    private fun settle(seconds: Long) {
        StandInHost.waitFor(seconds) {
            val previous = front
            StandInHost.startRequested(app)?.let {
                previous?.let { p -> if (!p.get().isFinishing) p.pause().stop() }
                stack.add(it)
            }
            // A finished activity leaves; the one below it comes back to the front.
            val finished = stack.filter { it.get().isFinishing }
            front?.get()?.window?.decorView?.let { draw(it) }
            if (finished.isNotEmpty()) {
                finished.forEach { it.pause().stop().destroy() }
                stack.removeAll(finished)
                if (finished.contains(previous) || previous == null) front?.restart()?.resume()
            }
            show()
            false
        }
    }

    /** A dialog over the front activity, if one shows. */
    private val dialog get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Prints the activity at the front, and a dialog over it, with their visible texts when that changed. */
    private fun show() {
        val activity = front?.get() ?: return
        val texts = mutableListOf<String>()
        collectTexts(activity.window.decorView, texts)
        var screen = "== ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}"
        dialog?.window?.decorView?.let { texts.clear(); collectTexts(it, texts); screen += "\n== dialog: ${texts.joinToString(" | ")}" }
        if (screen != shown) println(screen)
        shown = screen
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    /** Taps a view, or like a touch the nearest parent that takes clicks; a row of a list is chosen through its list. */
    private fun tap(view: View) {
        val list = view.parent as? AdapterView<*>
        if (list == null) StandInHost.tap(view) else list.performItemClick(view, list.indexOfChild(view) + list.firstVisiblePosition, 0)
    }

    private fun find(key: String): View? =
            dialog?.window?.decorView?.let { find(it, key) } ?: front?.get()?.window?.decorView?.let { find(it, key) }

    private fun find(root: View, key: String): View? {
        val id = app.resources.getIdentifier(key, "id", app.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        return StandInHost.findText(root, key)
    }

    /** Draws a frame, as the screen would; views that move as they draw (a drawer opening) go on. */
    private fun draw(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun png(file: File) {
        val bitmap = draw(front?.get()?.window?.decorView ?: return)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore().run(Request.method(Launcher::class.java, "run"))
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
