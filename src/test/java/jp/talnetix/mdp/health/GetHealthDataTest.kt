package jp.talnetix.mdp.health

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.SignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration
import com.google.android.gms.fitness.HistoryClient
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.data.BodyWeightRecord
import jp.talnetix.mdp.model.data.MeasurementMethod
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.HealthRecords

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class GetHealthDataTest {
    private val server = AppDriver.startServer()
    private val start = "2024-05-01 00:00:00"
    private val end = "2024-05-31 23:59:59"
    private val at = "2024-05-06 07:08:09"
    /** This phone's ANDROID_ID, which the app uploads as user_health_device_id. */
    private val phone = "6a1b2c3d4e5f6071"

    /** Google sign-in is kept for the process: signing out leaves the next test signed out. */
    @After
    fun close() {
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
        System.clearProperty(HistoryClient.HISTORY_PROPERTY)
        AppDriver.closeAll()
    }

    private fun request(home: HomeActivity, target: String, alias: String, start: String = this.start, end: String = this.end) =
        Page.post(home, "getHealthData", JSONObject().put("start", start).put("end", end).put("target", target).put("patient_alias", alias))

    /** The page's n-th getHealthData answer, waiting for it. */
    private fun answer(home: HomeActivity, n: Int = 1): JSONObject {
        val answers = { Page.scripts(home).filter { it.contains("getHealthData") } }
        Page.await("no getHealthData answer $n") { answers().size >= n }
        return Page.payload(answers()[n - 1]).getJSONObject("getHealthData")
    }

    /** A record entered elsewhere (another device, the web) that the server keeps. */
    private fun keep(table: String, alias: String, at: String, vararg fields: Pair<String, String>) =
        server.healthRecords.keep(table, mapOf("patient_alias" to alias, "measured_at" to at, "user_health_device_id" to "web", *fields))

    /** Which device each record of the patient on the server came from, by date. */
    private fun devices(table: String, alias: String) =
        server.healthRecords.records(table, alias).associate { it["measured_at"] to it["user_health_device_id"] }

    private fun values(data: JSONArray, vararg keys: String) = (0 until data.length()).map { i -> keys.map { data.getJSONObject(i).opt(it) } }

    /**
     * A record in the range and one after it on the server; the range asked for answers and
     * uploads the first (now from this phone) and announces the update.
     */
    private fun syncs(target: String, table: String, alias: String, vararg fields: Pair<String, String>): Pair<HomeActivity, JSONObject> {
        keep(table, alias, at, *fields)
        keep(table, alias, "2024-06-01 00:00:00", *fields)
        val home = Page.openHome()
        request(home, target, alias)
        val answer = answer(home)
        assertEquals(listOf(1, target, alias), listOf(answer["dataNumber"], answer["target"], answer["patient_alias"]))
        assertEquals(listOf(alias, target, 1, start, end), Page.announced(home))
        assertEquals(mapOf(at to phone, "2024-06-01 00:00:00" to "web"), devices(table, alias))
        return home to answer
    }

    @Test
    fun bloodPressureIsSyncedAnsweredUploadedAndAnnouncedOnceChanged() {
        val (home, answer) = syncs("bloodPressure", HealthRecords.BLOOD_PRESSURES, "gh-bp", "maximum_blood_pressure" to "120",
            "minimum_blood_pressure" to "80", "heart_rate" to "65", "ihb" to "1")
        assertEquals(listOf(listOf(at, 120, 80, 65, 1)), values(answer.getJSONArray("data"), "date", "max", "min", "rate", "ihb"))
        assertEquals(1, answer["dataMax"])
        // The same request again: nothing changed since the first, so nothing is answered.
        request(home, "bloodPressure", "gh-bp")
        assertEquals(0, answer(home, 2).optJSONArray("data")?.length() ?: 0)
    }

    @Test
    fun bloodGlucoseIsSyncedAnsweredUploadedAndAnnounced() {
        val (_, answer) = syncs("bloodGlucose", HealthRecords.BLOOD_GLUCOSE, "gh-bg", "blood_glucose_level" to "120",
            "timing_type" to "3", "measurement_timing" to "1")
        assertEquals(listOf(listOf(at, 120, 3)), values(answer.getJSONArray("data"), "date", "level", "meal"))
    }

    @Test
    fun bodyTemperatureIsSyncedAnsweredUploadedAndAnnounced() {
        val (_, answer) = syncs("bodyTemperature", HealthRecords.BODY_TEMPERATURES, "gh-bt", "body_temperature" to "36.5")
        assertEquals(listOf(listOf(at, 36.5)), values(answer.getJSONArray("data"), "date", "temperature"))
    }

    @Test
    fun bodyWeightOnThePhoneThatTheServerChangedIsAnsweredAndUploadedUnderItsAlias() {
        // Two of the scale's readings as the phone keeps them once uploaded.
        for ((date, alias) in listOf(at to "w-1", "2024-05-07 07:08:09" to "w-2")) {
            DataManagerHealthRecord.addBodyWeightRecord(BodyWeightRecord().apply {
                patientAlias = "gh-bw"; measuredDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
                method = MeasurementMethod.DeviceLinkage.rawValue; bodyWeight = 60.0; recordAlias = alias
            })
        }
        // On the server, w-1 has since been given a body fat.
        keep(HealthRecords.BODY_WEIGHTS, "gh-bw", at, "body_weight" to "60.0", "body_fat" to "21.5", "patient_record_body_weight_alias" to "w-1")
        val home = Page.openHome()
        request(home, "bodyWeight", "gh-bw")

        // w-2, which this request left as it was, is neither answered nor uploaded again.
        assertEquals(listOf(listOf(at, 60.0, 21.5)), values(answer(home).getJSONArray("data"), "date", "weight", "fat"))
        assertEquals(listOf("gh-bw", "bodyWeight", 1, start, end), Page.announced(home))
        assertEquals(listOf(listOf("w-1", phone, 21.5)), server.healthRecords.records(HealthRecords.BODY_WEIGHTS, "gh-bw")
            .map { listOf(it["patient_record_body_weight_alias"], it["user_health_device_id"], it["body_fat"]) })
    }

    /**
     * The user approves the app's Google sign-in request with the Fit scopes: Google's sign-in
     * (Play services, not on this host) answers an account granted the scopes asked for, which
     * play-services-auth's SignInHubActivity keeps as the signed-in account.
     */
    private fun approveGoogleSignIn(home: HomeActivity) {
        val request = shadowOf(home).nextStartedActivityForResult.intent
        // Where Play services is installed, the hub gets the request as GOOGLE_SIGN_IN (here NO_IMPL).
        val hub = AppDriver.open(Intent(request).setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN"))
        val google = shadowOf(hub).nextStartedActivityForResult
        val scopes = request.getBundleExtra("config")!!.getParcelable<SignInConfiguration>("config")!!.zba().scopes
        val account = GoogleSignInAccount.zaa("1", null, "user@example.com", null, null, null, null, Long.MAX_VALUE / 1000, "user-1", scopes.toSet())
        val signedIn = SignInAccount::class.java.getDeclaredConstructor(String::class.java, GoogleSignInAccount::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance("user@example.com", account, "user-1")
        shadowOf(hub).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("signInAccount", signedIn))
    }

    /** A point that another app or device wrote into Google Fit. */
    private fun fitPoint(type: String, start: String, end: String, vararg values: Pair<String, Number>) =
        JSONObject().put("type", type).put("start", start).put("end", end).put("values", JSONObject(values.toMap()))

    @Test
    fun walkStepsNeedGoogleFitThenServerAndFitStepsAndAFitTemperatureAreAnsweredAndUploaded() {
        val hours = (0 until 170).map { LocalDateTime.of(2024, 5, 6, 0, 0).plusHours(it.toLong()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) }
        hours.forEachIndexed { i, hour -> keep(HealthRecords.WALK_STEPS, "gh-ws", hour, "walk_step" to "${100 + i}") }
        val history = File.createTempFile("fit-history", ".json").apply { deleteOnExit() }
        history.writeText(JSONArray(listOf(
            fitPoint("step_count.delta", "2024-05-20 10:05:00", "2024-05-20 10:10:00", "steps" to 300),
            fitPoint("step_count.delta", "2024-05-20 10:40:00", "2024-05-20 10:45:00", "steps" to 200),
            fitPoint("step_count.delta", "2024-05-20 12:00:00", "2024-05-20 12:30:00", "steps" to 50),
            fitPoint("step_count.delta", "2024-06-02 09:00:00", "2024-06-02 09:10:00", "steps" to 999),
            fitPoint("body_temperature", "2024-05-10 21:30:00", "2024-05-10 21:30:00", "body_temperature" to 36.8),
            fitPoint("body_temperature", "2024-06-02 21:30:00", "2024-06-02 21:30:00", "body_temperature" to 37.5),
            fitPoint("blood_glucose", "2024-05-11 08:00:00", "2024-05-11 08:00:00", "blood_glucose_level" to 5.5, "temporal_relation_to_meal" to 2))).toString())
        System.setProperty(HistoryClient.HISTORY_PROPERTY, history.path)
        val home = Page.openHome()

        // Without Fit permission: nothing loaded, an empty answer, no notice; the consent screen shows.
        request(home, "walkSteps", "gh-ws")
        assertEquals(listOf(0, "walkSteps"), answer(home).let { listOf(it.optInt("dataMax"), it["target"]) })
        assertTrue(Page.scripts(home).none { it.contains("updateHealthData") })
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnOK).performClick()
        approveGoogleSignIn(home)

        request(home, "walkSteps", "gh-ws")
        val answer = answer(home, 2)
        // The server's steps, then Fit's in the range, summed per hour.
        assertEquals(172, answer["dataMax"])
        assertEquals(hours.indices.map { listOf(hours[it], 100 + it) } + listOf(listOf("2024-05-20 10:00:00", 500), listOf("2024-05-20 12:00:00", 50)),
            values(answer.getJSONArray("data"), "date", "value"))
        assertEquals(listOf("gh-ws", "walkSteps", 1, start, end), Page.announced(home))
        assertEquals(listOf(168, 4), server.healthRecords.bulkUploads["gh-ws"])
        assertEquals(setOf(phone), devices(HealthRecords.WALK_STEPS, "gh-ws").values.toSet())

        // A thermometer's reading that Fit holds: answered with the Google Fit method and uploaded.
        request(home, "bodyTemperature", "gh-ws")
        assertEquals(listOf(listOf("2024-05-10 21:30:00", 36.8, MeasurementMethod.Googlefit.rawValue)),
            values(answer(home, 3).getJSONArray("data"), "date", "temperature", "method"))
        assertEquals(listOf(listOf("2024-05-10 21:30:00", 36.8, phone)), server.healthRecords.records(HealthRecords.BODY_TEMPERATURES, "gh-ws")
            .map { listOf(it["measured_at"], it["body_temperature"], it["user_health_device_id"]) })

        // A glucose level that Fit holds in mmol/L is answered in mg/dL, as the meters' are.
        request(home, "bloodGlucose", "gh-ws")
        assertEquals(listOf(listOf("2024-05-11 08:00:00", 99)), values(answer(home, 4).getJSONArray("data"), "date", "level"))
    }

    @Test
    fun aBadStartEndOrTargetIsOnlyLoggedAndTheNextRequestIsServed() {
        val home = Page.openHome()
        request(home, "bodyTemperature", "gh-x", start = "2024/05/01")
        request(home, "bodyTemperature", "gh-x", end = "2024-05-31")
        request(home, "heartRate", "gh-x")
        val logged = listOf("getHealthData: unsupported start", "getHealthData: unsupported end", "getHealthData: unsupported [heartRate]")
        Page.await("not logged: $logged") { Page.console(home).containsAll(logged) }
        assertTrue(Page.scripts(home).none { it.contains("getHealthData") })

        request(home, "bodyTemperature", "gh-x")
        assertEquals("bodyTemperature", answer(home)["target"])
    }
}
