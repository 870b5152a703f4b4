/*
 * Launches the app from a launcher or notification intent and follows the started activities to an
 * expected screen under several start conditions: no network, an update on offer, a mini-app
 * server that is down, an active maintenance stop, and a pending URL to open. Each test starts
 * AppDriver's server before launching, then taps the screen's button and checks which activity is
 * started next. AppDriver and DataManager hold state across tests, so close shuts every activity
 * and clears the key, URL and mini-app version that these tests set.
 */
package jp.talnetix.mdp.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.BuildConfig
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.activity.MainActivity
import jp.talnetix.mdp.activity.SchemeActivity
import jp.talnetix.mdp.activity.SplashActivity
import jp.talnetix.mdp.activity.TutorialActivity
import jp.talnetix.mdp.activity.startup.CloudConnectionErrorActivity
import jp.talnetix.mdp.activity.startup.ExistNewVersionActivity
import jp.talnetix.mdp.activity.startup.MaintenanceNoticeActivity
import jp.talnetix.mdp.activity.startup.NetworkErrorActivity
import jp.talnetix.mdp.activity.startup.UnderMaintenanceActivity
import jp.talnetix.mdp.model.DataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Splash routing: each start case ends on the screen the app chooses for it. */
@RunWith(AppTestRunner::class)
class SplashRoutingTest {
    /**
     * A fresh root per test for files the server serves; only the maintenance test writes here,
     * and the rule deletes it afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun close() {
        // openUrlGoesToLoginAndLoggedInToHome sets all three DataManager values, so they are
        // cleared here before any other test starts.
        AppDriver.closeAll()
        DataManager.authorizedKey = null
        DataManager.openUrl = null
        DataManager.miniAppVersion = ""
    }

    /**
     * Follows each activity started from the intent until one of class stopAt and returns the
     * whole chain; the assertion fails the test if the chain ended on another screen.
     */
    private fun start(stopAt: Class<*>, intent: Intent = AppDriver.launcherIntent()) =
        AppDriver.follow(intent, stopAt = stopAt).also { assertEquals(stopAt, it.last().javaClass) }

    /**
     * Unlike StartScreensTest's click, this one does not idle the main looper afterwards.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The class name of the intent last started, or null when nothing was started.
     */
    private fun nextClass() = AppDriver.nextStarted()?.component?.className

    @Test
    fun offlineShowsNetworkErrorWhoseButtonGoesOn() {
        AppDriver.startServer()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With the default network inactive, the launch chain stops on the network error screen.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        val screens = start(NetworkErrorActivity::class.java)
        val error = screens.last()
        click(error, R.id.button)
        // The button ends the error screen with a result rather than starting the next screen
        // itself.
        assertTrue(error.isFinishing)
        // The result goes back to the splash screen that asked for it.
        shadowOf(screens[1]).receiveResult(error.intent, shadowOf(error).resultCode, shadowOf(error).resultIntent)
        // Once the splash has the result it goes on to the tutorial, as no authorized key is set.
        assertEquals(TutorialActivity::class.java.name, nextClass())
    }

    /**
     * The Play Store is not on this host (the library then answers "no update"): its factory
     * hands out the library's own FakeAppUpdateManager with an update on offer.
     */
    @Implements(AppUpdateManagerFactory::class, isInAndroidSdk = false)
    class PlayWithUpdate {
        /**
         * The create method is JvmStatic in a companion object because the factory's create is
         * static; the fake offers a version code one above this build's, so the app sees a newer
         * version.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun create(context: Context): AppUpdateManager =
                FakeAppUpdateManager(context).apply { setUpdateAvailable(BuildConfig.VERSION_CODE + 1) }
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the Play update classes, without which the
     * shadow would not replace the factory.
     */
    @Test
    @Config(shadows = [PlayWithUpdate::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
    fun updateOnPlayShowsExistNewVersionWhichOpensTheStore() {
        AppDriver.startServer()
        val notice = start(ExistNewVersionActivity::class.java).last()
        click(notice, R.id.button)
        // The tap starts a view intent on the store's market URI for this app's id.
        val store = AppDriver.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${BuildConfig.APPLICATION_ID}", store.dataString)
    }

    @Test
    fun miniAppServerDownShowsCloudErrorWhoseButtonGoesOn() {
        val server = AppDriver.startServer()
        server.miniAppUp = false
        // The finally block restores miniAppUp even when an assertion fails.
        try {
            click(start(CloudConnectionErrorActivity::class.java).last(), R.id.button)
            assertEquals(TutorialActivity::class.java.name, nextClass())
        } finally {
            server.miniAppUp = true
        }
    }

    @Test
    fun activeMaintenanceIsShownUntilHidden() {
        // The server is started on folder.root below, so these files are served under server.url
        // with the same relative path.
        val dir = File(folder.root, "operation-status/app/kha").apply { mkdirs() }
        // Times are made in Tokyo time in the file's format; at(-1) and at(1) give a stop window
        // from one hour before now to one hour after, which contains now.
        val tokyo = LocalDateTime.now(ZoneId.of("Asia/Tokyo"))
        fun at(hours: Long) = tokyo.plusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // The notice that ended starts earlier but is no longer active; the stop is.
        File(dir, "maintenance.json").writeText("""{
            "予告": [{"開始": "${at(-5)}", "終了": "${at(-4)}", "message": "old.txt", "html": "old.html", "title": "old", "id": "n1"}],
            "停止": [{"開始": "${at(-1)}", "終了": "${at(1)}", "message": "stop.txt", "html": "stop.html", "title": "停止のお知らせ", "id": "s1"}]}""")
        File(dir, "stop.txt").writeText("ただいまメンテナンス中です")
        File(dir, "stop.html").writeText("<p>詳細</p>")
        val server = AppDriver.startServer(folder.root)

        val maintenance = start(UnderMaintenanceActivity::class.java).last()
        // Waits up to 5000 ms for the stop's title and the text of stop.txt to show.
        Page.await("no maintenance message", 5000) {
            AppDriver.visibleTexts(maintenance).containsAll(listOf("停止のお知らせ", "ただいまメンテナンス中です"))
        }
        // Ticks "don't show again" before leaving, which the second start below relies on.
        click(maintenance, R.id.checkButton)
        click(maintenance, R.id.detailButton)
        val notice = AppDriver.open(AppDriver.nextStarted()!!)
        assertEquals(MaintenanceNoticeActivity::class.java, notice.javaClass)
        // The notice's web view loads the html file named in the stop entry, served from the same
        // directory.
        assertEquals("${server.url}/operation-status/app/kha/stop.html",
            shadowOf(notice.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        click(notice, R.id.button)
        assertEquals(TutorialActivity::class.java.name, nextClass())

        // "Don't show again" was ticked: the next start passes the stop by.
        AppDriver.closeAll()
        // The second launch goes from main to splash straight to the tutorial, with no maintenance
        // screen between.
        assertEquals(listOf(MainActivity::class.java, SplashActivity::class.java, TutorialActivity::class.java),
            start(TutorialActivity::class.java).map { it.javaClass })
    }

    @Test
    fun openUrlGoesToLoginAndLoggedInToHome() {
        val server = AppDriver.startServer()
        val url = "${server.url}/news/1"
        // A notification's url_open tap, as FirebaseMessageService builds it.
        val tap = Intent(RuntimeEnvironment.getApplication(), SchemeActivity::class.java)
            .putExtra("type", "url_open").putExtra("url_open", url)
        // With no authorized key the tap stops at login, and the URL is kept in
        // DataManager.openUrl.
        start(LoginActivity::class.java, tap)
        assertEquals(url, DataManager.openUrl)
        // openUrl is not cleared until close runs, so the next launch, now with a key, still
        // carries it.
        AppDriver.closeAll()

        DataManager.authorizedKey = "authorized-key-1"
        // Versions as the server holds them: no cache clear, whose reload would load the home page.
        DataManager.miniAppVersion = File("stubs/standin/data/front-versions.json").readText()
        val home = start(HomeActivity::class.java).last()
        // Runs the queued main-thread work so Home has loaded its page before lastLoadedUrl is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Home loads the pending URL rather than the mini-app root.
        assertEquals(url, shadowOf(home.findViewById<WebView>(R.id.miniView)).lastLoadedUrl)
    }
}
