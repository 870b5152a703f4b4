/*
 * Covers the session commands of the bridge: storing the authorized key with its user and patient
 * aliases, uploading the push token to the server under that key, reading the values back, logging
 * out, and reading the PIN code that login stored. The first test changes the token between calls
 * to show that setPatientAlias uploads the current token again under the same key. It also shows
 * that logout removes the token on the server, clears the key and deletes the stored person and
 * glucose records. The last test shows that a key without a user alias is not stored.
 */
package jp.talnetix.mdp.bridge

import android.content.Intent
import android.widget.EditText
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.BloodGlucoseRecord
import jp.talnetix.mdp.model.data.PersonInfoRecord
import java.util.Date
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class SessionTest {
    @After
    fun close() = AppDriver.closeAll()

    @Test
    fun setAuthorizedKeyStoresAndUploadsPushTokenThenLogoutClearsAll() {
        val server = AppDriver.startServer()
        // The push token that FCM hands over.
        DataManager.deviceToken = "push-token-6"
        // The argument is the key held before any command, as the last test shows with key-before;
        // here it is empty.
        val home = Page.openHome("")
        Page.post(home, "setAuthorizedKey", JSONObject()
            .put("authorized_key", "key-6").put("user_alias", "user-6").put("patient_alias", "patient-6"))
        // Checked by polling the server's token map, which is filled only after the post has
        // returned.
        await("push token kept for key-6") { server.pushTokens["key-6"] == "push-token-6" }
        assertEquals("user-6", DataManager.userAlias)

        Page.post(home, "getAuthorizedKey")
        assertEquals("key-6", Page.awaitAnswer(home, "getAuthorizedKey").getJSONObject("getAuthorizedKey").getString("authorized_key"))
        Page.post(home, "getPatientAlias")
        assertEquals("patient-6", Page.awaitAnswer(home, "getPatientAlias").getJSONObject("getPatientAlias").getString("patient_alias"))
        // Only the token changes here, so the next upload must still land under key-6 with the new
        // value.
        DataManager.deviceToken = "push-token-7"
        Page.post(home, "setPatientAlias", JSONObject().put("patient_alias", "patient-7"))
        await("new push token kept for key-6") { server.pushTokens["key-6"] == "push-token-7" }
        Page.post(home, "getPatientAlias")
        assertEquals("patient-7", Page.awaitAnswer(home, "getPatientAlias").getJSONObject("getPatientAlias").getString("patient_alias"))

        DataManagerMedicalBook.setPersonInfo(PersonInfoRecord().apply { patientAlias = "patient-7" })
        val now = Date()
        DataManagerHealthRecord.addBloodGlucoseRecord(BloodGlucoseRecord().apply {
            patientAlias = "patient-7"; measuredDate = now; bloodSugarLevel = 110
        })
        // Counts the one person record plus the glucose records of patient-7 within one second
        // either side of now, so it is 2 before logout and 0 after.
        val stored = { DataManagerMedicalBook.getAllPersonInfo().size +
            DataManagerHealthRecord.getBloodGlucoseRecords("patient-7", Date(now.time - 1000), Date(now.time + 1000))!!.size }
        assertEquals(2, stored())
        Page.post(home, "logout")
        assertEquals(LoginActivity::class.java.name, AppDriver.nextStarted()!!.component!!.className)
        assertTrue(home.isFinishing)
        // Logout removes the key's token on the server, not only the local key.
        assertNull(server.pushTokens["key-6"])
        assertNull(DataManager.authorizedKey)
        assertEquals(0, stored())
    }

    @Test
    fun getPinCodeAnswersThePinCodeThatLoginStored() {
        val server = AppDriver.startServer()
        // Logging in with an email makes the server issue a token for that address, and login then
        // starts home.
        val login = AppDriver.open(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        login.findViewById<EditText>(R.id.editEmail).setText("user6@example.com")
        login.findViewById<android.view.View>(R.id.nextButton).performClick()
        val home = AppDriver.open(AppDriver.nextStarted()!!) as HomeActivity
        Page.post(home, "getPinCode")
        // The PIN code must be the very token the server issued for that email.
        assertEquals(server.issuedTokens["user6@example.com"], Page.awaitAnswer(home, "getPinCode").getJSONObject("getPinCode").getString("code"))
    }

    @Test
    fun setAuthorizedKeyWithoutUserAliasStoresNothing() {
        AppDriver.startServer()
        val home = Page.openHome("key-before")
        Page.post(home, "setAuthorizedKey", JSONObject().put("authorized_key", "key-8"))
        // Without user_alias the command changes nothing, so the earlier key stays.
        assertEquals("key-before", DataManager.authorizedKey)
    }
}

/**
 * Passes condition as a named argument, so any other parameters of Page.await keep their defaults.
 */
private fun await(what: String, condition: () -> Boolean) = Page.await(what, condition = condition)
