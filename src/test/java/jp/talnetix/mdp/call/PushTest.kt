/*
 * Tests of push handling in FirebaseMessageService: a notification push carrying url_open is
 * shown, and tapping it goes through SchemeActivity. From there the app either keeps the URL and
 * starts from Splash when no screen is open, or replaces the Home in front with one loaded at the
 * URL. A new Firebase token is uploaded to the server under the authorized key. push builds the
 * intent as FCM delivers it, and tap checks the one posted notification before returning the
 * SchemeActivity intent it starts.
 */
package jp.talnetix.mdp.call

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.SchemeActivity
import jp.talnetix.mdp.activity.SplashActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkConfig
import jp.talnetix.mdp.util.FirebaseMessageService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * RecordingWebView is shadowed in so the URLs Home's web view loads can be counted.
 */
@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = AppDriver.closeAll()

    /** A notification push as FCM hands it to the service: its gcm.n.* keys and the app's data. */
    private fun push(url: String) = Robolectric.setupService(FirebaseMessageService::class.java).handleIntent(
        Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.n.e", "1")
            .putExtra("gcm.n.title", "お知らせ").putExtra("gcm.n.body", "新しいメッセージがあります")
            .putExtra("do_thing", "url_open").putExtra("url", url))

    /** Taps the notification posted; answers the screen it starts. */
    private fun tap(): Intent {
        // single() fails unless exactly one notification was posted; allNotifications keeps the
        // earlier posted ones too, which the second tap in the test would find.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("お知らせ", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("新しいメッセージがあります", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        posted.contentIntent.send()
        // The intent is returned unopened, so callers decide when SchemeActivity runs.
        return AppDriver.nextStarted()!!.also { assertEquals(SchemeActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun notificationTapOpensSchemeWhichRoutesUrlOpenToSplashOrReloadsHome() {
        AppDriver.startServer()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // No screen open: the URL is kept and the app starts from Splash.
        val news = NetworkConfig.miniServerUrl + "/news/1"
        push(news)
        AppDriver.open(tap())
        assertEquals(SplashActivity::class.java.name, AppDriver.nextStarted()!!.component!!.className)
        // The URL is kept in DataManager for Splash to pick up; it is cleared again before the
        // Home case.
        assertEquals(news, DataManager.openUrl)

        // Logged in with Home in front: Home is reloaded at the URL.
        DataManager.openUrl = null
        // New mini-app versions: Home's own check reloads its page, before the push comes.
        DataManager.miniAppVersion = ""
        val home = Page.openHome()
        // Waits for Home's own two loads, so the later load checked below comes from the push.
        Page.await("no reload") { Shadow.extract<Page.RecordingWebView>(home.getWebView()).loaded.size == 2 }
        val notice = NetworkConfig.miniServerUrl + "/news/2"
        push(notice)
        val scheme = AppDriver.open(tap())
        val reloaded = AppDriver.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, reloaded.component!!.className)
        // Both the old Home and SchemeActivity finish; a new Home is started in their place.
        assertTrue(home.isFinishing)
        assertTrue(scheme.isFinishing)
        val opened = AppDriver.open(reloaded) as HomeActivity
        Page.idle()
        // The new Home's web view last loaded the pushed URL.
        assertEquals(notice, Shadow.extract<ShadowWebView>(opened.getWebView()).lastLoadedUrl)
    }

    @Test
    fun newTokenFromFirebaseIsUploaded() {
        val server = AppDriver.startServer()
        DataManager.authorizedKey = "key-13"
        Robolectric.setupService(FirebaseMessageService::class.java)
            .handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-13"))
        // Stored under key-13, the authorized key set above.
        Page.await("token not uploaded") { server.pushTokens["key-13"] == "push-token-13" }
    }
}
