package jp.talnetix.mdp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer

/**
 * Runs the app the way Android does, under Robolectric: the launcher resolved from the manifest,
 * then each activity that a screen starts, until a screen waits for the user.
 */
object AppDriver {
    /** The stand-in server on loopback; the app's URLs point at it. */
    fun startServer(dataDir: File = File("stubs/standin/data")): StandInServer = StandInServer.start(dataDir)

    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Creates, starts and resumes the activity that the intent names. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()
    }

    /** The controller of a screen opened here, to take it through its lifecycle (leave, come back, rotate). */
    fun controller(activity: Activity) = opened.first { it.get() === activity }

    /** Destroys the screens opened, as the system does when the task ends. */
    fun closeAll() {
        opened.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next activity started by the app, waiting up to timeoutMs while the main looper runs. */
    fun nextStarted(timeoutMs: Long = 8000): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            app.nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Opens the intent and follows each activity it starts; returns the screens reached, the last
     * one waiting for the user (or leaving the app, when its intent names no class here).
     */
    fun follow(first: Intent, stopAt: Class<*>? = null, onScreen: (Activity) -> Unit = {}): List<Activity> {
        val screens = mutableListOf<Activity>()
        var intent: Intent? = first
        while (intent != null && screens.size < 20) {
            if (intent.component == null) {
                println("leaves the app: $intent")
                break
            }
            val activity = open(intent)
            screens.add(activity)
            onScreen(activity)
            if (activity.javaClass == stopAt) break
            intent = nextStarted()
        }
        return screens
    }

    /** The texts that the screen shows. */
    fun visibleTexts(activity: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && !view.text.isNullOrBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }
}
