/*
 * Drives commands posted to the home page's bridge that start other screens, ask for runtime
 * permissions or show a dialog, and checks the intent, the requested permission set or the answer
 * each one produces. Each test starts the server, opens home and posts; AppDriver.closeAll runs
 * after every test. The last test shows that a command with an unparsable value or a missing key
 * writes the exception to the page's console log, and no activity is started.
 */
package jp.talnetix.mdp.bridge

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.RegistrationMethodActivity
import jp.talnetix.mdp.activity.VideoCallTestActivity
import jp.talnetix.mdp.model.DataManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class ScreensTest {
    @After
    fun close() = AppDriver.closeAll()

    @Test
    fun screenCommandsStartTheirScreens() {
        AppDriver.startServer()
        val home = Page.openHome()
        // callPhone must give a dial intent, not a call: ACTION_DIAL with the number as a tel Uri,
        // so 0312345678 becomes tel:0312345678.
        Page.post(home, "callPhone", JSONObject().put("number", "0312345678"))
        val dial = AppDriver.nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:0312345678"), dial.data)

        // Sent as an array, videoTest starts the video call test screen.
        Page.post(home, "requestPermission", JSONArray().put("videoTest"))
        assertEquals(VideoCallTestActivity::class.java.name, AppDriver.nextStarted()!!.component!!.className)

        Page.post(home, "displayRegistrationMethod")
        assertEquals(RegistrationMethodActivity::class.java.name, AppDriver.nextStarted()!!.component!!.className)
        // Going to the registration method screen also finishes home.
        assertTrue(home.isFinishing)
    }

    @Test
    fun requestPermissionAsksForCameraAndVoice() {
        AppDriver.startServer()
        val home = Page.openHome()
        // Sent as an object, with a videoTest value that is no string: only the voice is asked for.
        Page.post(home, "requestPermission", JSONObject().put("accessVoice", true).put("videoTest", false))
        // Only the voice pair is requested, RECORD_AUDIO then MODIFY_AUDIO_SETTINGS, because the
        // videoTest value is false and not a name.
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS),
            shadowOf(home).lastRequestedPermission.requestedPermissions)
        // As an array, each name adds its set in the order given: the camera pair first, then the
        // voice pair.
        Page.post(home, "requestPermission", JSONArray().put("accessCamera").put("accessVoice"))
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS),
            shadowOf(home).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun locationDescriptionDialogThenPermissionAnswersWasDisplayed() {
        AppDriver.startServer()
        DataManager.locationDescription = false
        val home = Page.openHome()
        Page.post(home, "displayLocationDescription")
        // The dialog is found by its fragment tag; pressing its close button is what asks for fine
        // and coarse location.
        val dialog = home.supportFragmentManager.findFragmentByTag("locationDescription")!!
        dialog.requireView().findViewById<android.view.View>(R.id.btnClose).performClick()
        val asked = shadowOf(home).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            asked.requestedPermissions)
        // The user allows both, as the system's prompt answers.
        shadowOf(home.application).grantPermissions(*asked.requestedPermissions)
        // The permission result does not arrive by itself here, so it is delivered by hand with
        // one granted entry per requested permission; only then does the answer come, with
        // wasDisplayed 1.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(2) { PackageManager.PERMISSION_GRANTED })
        assertEquals(1, Page.awaitAnswer(home, "displayLocationDescription")
            .getJSONObject("displayLocationDescription").getInt("wasDisplayed"))

        // With the permission granted no dialog shows, and the answer says so.
        Page.post(home, "displayLocationDescription")
        assertEquals(0, Page.awaitAnswer(home, "displayLocationDescription")
            .getJSONObject("displayLocationDescription").getInt("wasDisplayed"))
    }

    @Test
    fun aBadValueOrAMissingKeyGoesToTheConsoleLog() {
        AppDriver.startServer()
        val home = Page.openHome()
        // A number sent as a numeric string is accepted and logs nothing.
        Page.post(home, "updateIconBadge", JSONObject().put("number", "3"))
        assertEquals(listOf<String>(), Page.console(home))
        Page.post(home, "updateIconBadge", JSONObject().put("number", "three"))
        // Console entries build up in order, so the first failure is at index 0 and the next at
        // index 1.
        assertTrue(Page.console(home)[0].startsWith("java.lang.NumberFormatException"))
        Page.post(home, "callPhone", JSONObject())
        assertTrue(Page.console(home)[1].startsWith("org.json.JSONException"))
        // Neither failing command started an activity.
        assertNull(shadowOf(home.application).nextStartedActivity)
    }
}
