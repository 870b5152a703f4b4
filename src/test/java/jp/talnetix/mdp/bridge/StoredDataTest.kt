/*
 * Covers bridge commands backed by stored data: a cache of API responses looked up by request,
 * saving JAHIS CSV text through the system's create-document picker, and reading and setting the
 * blood glucose guide. Each test gets its home screen through home(), which starts the server
 * first; the temporary folder holds the file behind the created document. A failed command is
 * recognized in two ways: the page's script count stays the same, so no answer reached it, and the
 * console log holds the error.
 */
package jp.talnetix.mdp.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.data.BloodGlucoseGuideRecord
import java.nio.charset.Charset
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class StoredDataTest {
    @get:Rule
    val dir = TemporaryFolder()

    @After
    fun close() = AppDriver.closeAll()

    /**
     * Starts the server before opening home, the order every test here relies on.
     */
    private fun home() = AppDriver.startServer().let { Page.openHome() }

    @Test
    fun getApiResponseAnswersTheResponseSetForTheSameRequest() {
        val home = home()
        val request = JSONObject().put("url", "https://api.example.jp/records")
            .put("header", JSONObject().put("x-page", "2").put("accept", "json"))
            .put("body", JSONObject().put("patient", "patient-6"))
        val response = JSONObject().put("records", org.json.JSONArray().put(JSONObject().put("id", 6)))
        // Stores the response under the whole request: url, header and body.
        Page.post(home, "setApiResponse", JSONObject().put("request", request).put("response", response))
        // The same request with its header keys in another order.
        val same = JSONObject(request.toString()).put("header", JSONObject().put("accept", "json").put("x-page", "2"))
        Page.post(home, "getApiResponse", JSONObject().put("request", same))
        val answer = Page.awaitAnswer(home, "getApiResponse").getJSONObject("getApiResponse")
        assertEquals(response.toString(), answer.getJSONObject("response").toString())
        // The answer's request carries the header flattened into one string of key : value pairs
        // joined by commas, here accept first, then x-page.
        assertEquals("accept : json,x-page : 2", answer.getJSONObject("request").getString("header"))

        // Another body was never stored: no answer, the failure goes to the console log.
        val scripts = Page.scripts(home).size
        // The body differs, patient-7 instead of patient-6, so the request matches nothing stored
        // and the lookup throws a JSONException.
        Page.post(home, "getApiResponse", JSONObject().put("request", JSONObject(request.toString())
            .put("body", JSONObject().put("patient", "patient-7"))))
        assertEquals(scripts, Page.scripts(home).size)
        assertTrue(Page.console(home)[0].startsWith("org.json.JSONException"))
    }

    @Test
    fun saveJahisWritesShiftJisToTheCreatedDocumentAndAnswersResult() {
        val home = home()
        val data = "JAHISTC08,1\r\n1,山田　太郎,1,19800101\r\n"
        Page.post(home, "saveJahis", JSONObject().put("file_name", "jahis.csv").put("data", data))
        // saveJahis opens the create-document picker with the file name as its title and waits for
        // the picker's result.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        assertEquals("jahis.csv", started.intent.getStringExtra(Intent.EXTRA_TITLE))
        // The system picker answers with the document the user created, a content Uri backed by a file.
        val file = dir.newFile("jahis.csv")
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Ajahis.csv")
        // Makes the content resolver write that Uri into the temporary file, so the written bytes
        // can be read back.
        shadowOf(home.contentResolver).registerOutputStream(document, file.outputStream())
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(document))
        assertEquals(1, Page.awaitAnswer(home, "saveJahis").getJSONObject("saveJahis").getInt("result"))
        // The text must be written in Shift_JIS; the comparison covers the full-width name and the
        // CRLF line ends.
        assertArrayEquals(data.toByteArray(Charset.forName("Shift_JIS")), file.readBytes())

        Page.post(home, "saveJahis", JSONObject().put("file_name", "jahis.csv").put("data", data))
        val again = shadowOf(home).nextStartedActivityForResult
        // A cancelled picker answers result 0.
        shadowOf(home).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, Page.awaitAnswer(home, "saveJahis").getJSONObject("saveJahis").getInt("result"))

        // Without file_name no picker is started.
        Page.post(home, "saveJahis", JSONObject().put("data", data))
        assertNull(shadowOf(home).nextStartedActivityForResult)
    }

    @Test
    fun bloodGlucoseGuideAnswersTheStoredGuideOrZeros() {
        val home = home()
        // No guide is stored for patient-6 yet, so each of the six values answers 0.
        Page.post(home, "getBloodGlucoseGuide", JSONObject().put("patient_alias", "patient-6"))
        val none = Page.awaitAnswer(home, "getBloodGlucoseGuide").getJSONObject("getBloodGlucoseGuide")
        listOf("emergencyHigh", "warningHigh", "targetHigh", "targetLow", "warningLow", "emergencyLow")
            .forEach { assertEquals(it, 0, none.getInt(it)) }

        // A guide stored directly through DataManagerBLE is what the command reads back, under the
        // same six keys.
        DataManagerBLE.setBloodGlucoseGuide(BloodGlucoseGuideRecord().apply {
            patientAlias = "patient-6"; emergencyHigh = 300; warningHigh = 200; targetHigh = 140
            targetLow = 80; warningLow = 70; emergencyLow = 50
        })
        Page.post(home, "getBloodGlucoseGuide", JSONObject().put("patient_alias", "patient-6"))
        val guide = Page.awaitAnswer(home, "getBloodGlucoseGuide").getJSONObject("getBloodGlucoseGuide")
        assertEquals(listOf(300, 200, 140, 80, 70, 50),
            listOf("emergencyHigh", "warningHigh", "targetHigh", "targetLow", "warningLow", "emergencyLow").map { guide.getInt(it) })
    }

    @Test
    fun setBloodGlucoseGuideChecksItsSixValues() {
        val home = home()
        val values = JSONObject().put("emergencyHigh", 300).put("warningHigh", 200).put("targetHigh", 140)
            .put("targetLow", 80).put("warningLow", 70).put("emergencyLow", 50)
        Page.post(home, "setBloodGlucoseGuide", values)
        // A successful set answers with a null value under the command's key.
        assertTrue(Page.awaitAnswer(home, "setBloodGlucoseGuide").isNull("setBloodGlucoseGuide"))

        val scripts = Page.scripts(home).size
        // One value that is not a number is enough for the command to get no answer; the console
        // names the missing key.
        Page.post(home, "setBloodGlucoseGuide", JSONObject(values.toString()).put("warningLow", "low"))
        assertEquals(scripts, Page.scripts(home).size)
        assertEquals("getHealthData: no warningLow", Page.console(home).last())
    }
}
