/*
 * Drives the page's alarm commands on a logged-in Home through Page.post. After each one it checks
 * the list getAlarms answers and the alarms Robolectric's AlarmManager holds, keyed by the message
 * each broadcast carries. Past alarms are dropped and only the earliest future one is scheduled.
 * Beside it goes a notice or warning alarm at the same time, or none, depending on how many are
 * left. The last test fires the due alarm and follows its notification's tap back into Home.
 */
package jp.talnetix.mdp.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.NetworkConfig
import jp.talnetix.mdp.services.AlarmReceiver
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowWebView

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class AlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val hour = 3_600_000L
    /** Now in whole seconds, as the page's dates are written. */
    private val start = System.currentTimeMillis() / 1000 * 1000

    @Before
    fun grant() {
        // Notifications (Android 13+) and exact alarms (Android 12+) allowed, as the user grants them.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        AppDriver.startServer()
    }

    @After
    fun close() = AppDriver.closeAll()

    /**
     * The date is formatted in the JVM's default zone to whole seconds, so start drops
     * milliseconds: 12 345 678 ms becomes 12 345 000. The message becomes the broadcast extra that
     * scheduled() keys on.
     */
    private fun alarm(id: String, time: Long) = JSONObject().put("alarm_id", id)
        .put("date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time)))
        .put("deep_link", NetworkConfig.miniServerUrl + "/alarm/$id").put("message", "take $id")

    /** What getAlarms answers. */
    private fun stored(home: HomeActivity): List<String> {
        Page.post(home, "getAlarms")
        val list = Page.awaitAnswer(home, "getAlarms").getJSONArray("getAlarms")
        // Each entry is compared as its JSON string, so the answer must carry the same keys, in
        // the same order, with the same values as alarm() built.
        return (0 until list.length()).map { list.getJSONObject(it).toString() }
    }

    /** The alarms in AlarmManager: the message each broadcast carries, to its wall-clock time. */
    private fun scheduled() = alarms.scheduledAlarms.associate {
        // triggerAtTime is on the elapsed-realtime clock: subtracting elapsedRealtime leaves the
        // wait still to run, and adding currentTimeMillis makes it wall-clock, so an alarm due 600
        // 000 ms from now maps to now plus 600 000 ms. Two alarms with one message would keep only
        // the last.
        shadowOf(it.operation).savedIntent.getStringExtra("message")!! to
            it.triggerAtTime - SystemClock.elapsedRealtime() + System.currentTimeMillis()
    }

    private fun assertScheduled(expected: Map<String, Long>) {
        val actual = scheduled()
        assertEquals(expected.keys, actual.keys)
        // Keys must match exactly, so an extra or missing alarm fails; times may differ by under 5
        // s for the clock reads between scheduling and this check.
        expected.forEach { (message, time) -> assertTrue("$actual", Math.abs(actual[message]!! - time) < 5000) }
    }

    @Test
    fun commandsStoreAlarmsAndScheduleTheEarliestFutureOne() {
        val home = Page.openHome()
        val notice = app.getString(R.string.Alarm_message_notification)
        // addAlarm: a past alarm is dropped; the one future alarm is scheduled with the notice.
        Page.post(home, "addAlarm", alarm("past", start - hour))
        Page.post(home, "addAlarm", alarm("a", start + hour))
        assertEquals(listOf(alarm("a", start + hour).toString()), stored(home))
        assertScheduled(mapOf("take a" to start + hour, notice to start + hour))

        // setAlarms replaces them all: six future alarms in date order, the earliest with the warning.
        val six = (1..6).map { alarm("s$it", start + it * hour) }
        // The old alarm goes in with the six, so setAlarms must drop past entries too.
        Page.post(home, "setAlarms", JSONObject().put("alarms", JSONArray(listOf(alarm("old", start - hour)) + six)))
        assertEquals(six.map { it.toString() }, stored(home))
        assertScheduled(mapOf("take s1" to start + hour, app.getString(R.string.Alarm_message_warning) to start + hour))

        // deleteAlarm: the next one is scheduled; five left need no extra notice.
        Page.post(home, "deleteAlarm", JSONObject().put("alarm_id", "s1"))
        assertEquals(six.drop(1).map { it.toString() }, stored(home))
        assertScheduled(mapOf("take s2" to start + 2 * hour))
    }

    @Test
    fun aPastAlarmIsDroppedAloneWhenAnotherWithItsIdIsAhead() {
        val home = Page.openHome()
        val soon = System.currentTimeMillis() / 1000 * 1000 + 2000 // 1-2 s ahead, whole seconds
        Page.post(home, "addAlarm", alarm("m", soon))
        Page.post(home, "addAlarm", alarm("m", soon + hour))
        // Busy-waits on the wall clock until the first m is past; the addAlarm below is the next
        // command after that.
        while (System.currentTimeMillis() <= soon) Thread.sleep(20)
        Page.post(home, "addAlarm", alarm("n", soon + 2 * hour))
        assertEquals(listOf(alarm("m", soon + hour), alarm("n", soon + 2 * hour)).map { it.toString() }, stored(home))
        // With two stored alarms, the later m alone is scheduled, with no notice beside it.
        assertScheduled(mapOf("take m" to soon + hour))
    }

    @Test
    fun firedAlarmPostsItsNotificationWhoseTapOpensHomeAtTheDeepLink() {
        val home = Page.openHome()
        val soon = System.currentTimeMillis() / 1000 * 1000 + 3000 // 2-3 s ahead, whole seconds
        Page.post(home, "setAlarms", JSONObject().put("alarms", JSONArray(listOf(alarm("m", soon), alarm("n", soon + hour)))))
        // single(): of the two alarms only m is scheduled, with no notice.
        val due = alarms.scheduledAlarms.single()
        while (System.currentTimeMillis() <= soon) Thread.sleep(20)
        alarms.fireAlarm(due)
        // Idling lets the fired broadcast's work on the main looper run, so the notification is
        // posted.
        Page.idle()

        val notifications = app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals(AlarmReceiver.PRIMARY_CHANNEL_ID, posted.channelId)
        // The channel must exist too, since from Android 8 on a notification on a channel never
        // created is not shown.
        assertNotNull(notifications.getNotificationChannel(posted.channelId))
        assertEquals("take m", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The fired alarm is now past and dropped; the next one is scheduled, the last, with the notice.
        assertScheduled(mapOf("take n" to soon + hour, app.getString(R.string.Alarm_message_notification) to soon + hour))

        posted.contentIntent.send()
        // nextStarted runs the main looper until the activity the tap starts shows up, for up to 8
        // s.
        val tapped = AppDriver.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, tapped.component!!.className)
        val opened = AppDriver.open(tapped) as HomeActivity
        Page.idle()
        // lastLoadedUrl comes from the ShadowWebView base, which RecordingWebView extends.
        assertEquals(alarm("m", soon).getString("deep_link"), Shadow.extract<ShadowWebView>(opened.getWebView()).lastLoadedUrl)
    }
}
