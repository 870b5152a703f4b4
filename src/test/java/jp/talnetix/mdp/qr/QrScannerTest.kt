/*
 * Drives the four QR scanner screens without camera frames by posting decoded results straight to
 * the zxing BarcodeView's result handler. command opens Home, posts the command, opens the scanner
 * Home started for a result, runs the test's steps on it, checks that it finished and hands its
 * result back, then returns the page's answer. Medicine tests may instead open that scanner with
 * no caller and read the scanResult array of its result intent. Split codes carry a header built
 * by part, and texts with a 911 line are collected per set until the set is complete, with dialogs
 * to continue, retry or reset.
 */
package jp.talnetix.mdp.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.QrCodeScannerFacilityActivity
import jp.talnetix.mdp.activity.QrCodeScannerMedicineActivity
import jp.talnetix.mdp.activity.QrCodeScannerSkpActivity
import jp.talnetix.mdp.activity.QrCodeScannerTM2657Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class QrScannerTest {
    @Before
    fun grantCamera() {
        AppDriver.startServer()
        // Camera permission is granted before any scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun close() = AppDriver.closeAll()

    /**
     * Base64 of the UTF-8 bytes; the facility, TM2657 and medicine answers are compared against
     * it.
     */
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    /** Hands a decoded code to the scanner view as its decoder thread does (zxing_decode_succeeded). */
    private fun scan(scanner: Activity, text: String, raw: ByteArray = byteArrayOf(0x40, 0x00, 0x00, 0x00)) {
        // The scanner view's private resultHandler is the Handler that receives the decoder's
        // messages.
        val view = scanner.findViewById<DecoratedBarcodeView>(R.id.cameraView).barcodeView
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as Handler
        // The BarcodeResult wraps a QR_CODE Result whose raw bytes carry the split header from
        // part; the default bytes are used for codes that are not split parts.
        handler.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
            BarcodeResult(Result(text, raw, null, BarcodeFormat.QR_CODE), null)).sendToTarget()
        // sendToTarget only queues the message, so the looper is idled to have the scanner handle
        // it.
        Page.idle()
    }

    /** Split-code (structured append) header: mode 3, part index, part count - 1, parity. */
    private fun part(index: Int, total: Int, parity: Int) =
        byteArrayOf((0x30 or index).toByte(), ((total - 1) shl 4 or (parity shr 4)).toByte(), (parity shl 4 and 0xF0 or 4).toByte(), 0)

    /** Posts the command, opens the scanner that Home starts, hands its result back to Home; the page's answer. */
    private fun command(command: String, onScanner: (Activity) -> Unit): JSONObject {
        // A fresh Home for each command, with its own recorded starts.
        val home = Page.openHome()
        Page.post(home, command)
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        val scanner = AppDriver.open(intent)
        onScanner(scanner)
        // The scanner must have finished by itself before its result is handed back.
        assertTrue(scanner.isFinishing)
        shadowOf(home).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // Waits for the page's answer to this command.
        return Page.awaitAnswer(home, command)
    }

    /**
     * Opened with no caller; tests read its resultIntent directly.
     */
    private fun scanner(): QrCodeScannerMedicineActivity =
        AppDriver.open(Intent(RuntimeEnvironment.getApplication(), QrCodeScannerMedicineActivity::class.java)) as QrCodeScannerMedicineActivity

    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * The split-part counter, shown as found / total, and - / - after a reset.
     */
    private fun counter(scanner: Activity) = scanner.findViewById<TextView>(R.id.tvCount).text.toString()

    @Test
    fun facilityAnswersTheCodeInBase64() {
        val answer = command("getQrCodeForFacility") { scan(it, "FACILITY-0001") }
        // Facility answers the scanned text in Base64.
        assertEquals(b64("FACILITY-0001"), answer.getJSONObject("getQrCodeForFacility").getString("data"))
    }

    @Test
    fun tm2657AnswersTheCodeAsTheScannerEncodesIt() {
        val answer = command("getQrCodeForTM2657") { scan(it, "TM2657:12345") }
        // TM2657 also answers the text in Base64.
        assertEquals(b64("TM2657:12345"), answer.getJSONObject("getQrCodeForTM2657").getString("data"))
    }

    @Test
    fun skpAnswersAScannedCode() {
        // SKP answers the scanned text as it is, not in Base64.
        assertEquals("AB12", command("getQrCodeForSKP") { scan(it, "AB12") }.getJSONObject("getQrCodeForSKP").getString("data"))
    }

    @Test
    fun skpAnswersFourTypedCharactersOnConfirmAndRefusesFewer() {
        val answer = command("getQrCodeForSKP") { skp ->
            val fields = listOf(R.id.code_0, R.id.code_1, R.id.code_2, R.id.code_3).map { skp.findViewById<EditText>(it) }
            "x7K".forEachIndexed { i, c -> fields[i].setText(c.toString()) }
            // With three of four fields filled, confirm shows the error dialog and the scanner
            // stays open.
            skp.findViewById<TextView>(R.id.confirm).performClick()
            Page.idle()
            assertEquals(skp.getString(R.string.QrCodeScannerSKP_error), message())
            dialog().dismiss()
            // Filling the last field lets the next confirm finish with the four characters joined
            // in field order.
            fields[3].setText("q")
            skp.findViewById<TextView>(R.id.confirm).performClick()
        }
        assertEquals("x7Kq", answer.getJSONObject("getQrCodeForSKP").getString("data"))
    }

    @Test
    fun medicineJoinsSplitPartsInIndexOrderAndShowsTheCounter() {
        // Parts are scanned out of order, 1, 1 again, 0 and 2, all with parity 0x5A.
        val answer = command("getQrCodeForMedicine") { scanner ->
            scan(scanner, "DEF", part(1, 3, 0x5A))
            assertEquals("1 / 3", counter(scanner))
            // part(1, 3, 0x5A) gives 0x31, 0x25, 0xA4, 0x00; a repeat with the same header leaves
            // the counter at 1 / 3.
            scan(scanner, "DEF", part(1, 3, 0x5A))
            assertEquals("1 / 3", counter(scanner))
            scan(scanner, "ABC", part(0, 3, 0x5A))
            assertEquals("2 / 3", counter(scanner))
            // The last part completes the set, and the scanner finishes.
            scan(scanner, "GHI", part(2, 3, 0x5A))
        }.getJSONArray("getQrCodeForMedicine")
        assertEquals(1, answer.length())
        // Texts are joined by part index, ABC + DEF + GHI, into one answer entry.
        assertEquals(b64("ABCDEFGHI"), answer.getJSONObject(0).getString("data"))
    }

    @Test
    fun medicineSplitPartOfOtherParityShowsTheErrorThenResetStartsAgain() {
        val scanner = scanner()
        scan(scanner, "A", part(0, 2, 0x11))
        // A part with parity 0x22 does not belong to the 0x11 set, so the error dialog shows.
        scan(scanner, "X", part(1, 2, 0x22))
        assertEquals(scanner.getString(R.string.QrCodeScannerMedicine_division_error_message), message())
        scan(scanner, "B", part(1, 2, 0x11))
        // While the error dialog is open, the matching part B is not counted.
        assertEquals("1 / 2", counter(scanner))
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Page.idle()
        // The negative button discards the set.
        assertEquals("- / -", counter(scanner))
        scan(scanner, "X", part(1, 2, 0x22))
        scan(scanner, "Y", part(0, 2, 0x22))
        // After the reset the 0x22 parts form a new set, and index 0 (Y) comes before index 1 (X).
        assertArrayEquals(arrayOf("YX"), shadowOf(scanner).resultIntent.getStringArrayExtra("scanResult"))
    }

    @Test
    fun medicineAnswersEveryJahisRecordOfASetSpanningSeveralCodes() {
        val first = "JAHISTC07,1\r\n1,Patient\r\n911,SET1,2,1"
        val second = "JAHISTC07,1\r\n201,1,Drug\r\n911,SET1,2,2"
        // second is scanned first; each text is cut after 12 characters into two parts.
        val answer = command("getQrCodeForMedicine") { scanner ->
            // each record split over two codes, each record with its own parity
            scan(scanner, second.take(12), part(0, 2, 0x22))
            scan(scanner, second.drop(12), part(1, 2, 0x22))
            // Once the first whole record is in, a dialog offers to go on with the set.
            assertEquals(scanner.getString(R.string.QrCodeScannerMedicine_division_message), message())
            // Positive continues scanning for the rest of the set.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Page.idle()
            scan(scanner, first.take(12), part(0, 2, 0x11))
            scan(scanner, first.drop(12), part(1, 2, 0x11))
        }
        val list = answer.getJSONArray("getQrCodeForMedicine")
        // Records come back as separate entries, first before second, though second was scanned
        // first.
        assertEquals(listOf(b64(first), b64(second)), (0 until list.length()).map { list.getJSONObject(it).getString("data") })
    }

    @Test
    fun medicineJahisRecordOfAnotherSetThenResetStartsTheNewSet() {
        val scanner = scanner()
        // A code with no split header whose 911 line names SET1.
        scan(scanner, "911,SET1,2,1")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Page.idle()
        // A record of another set shows a dialog whose negative button starts the new set.
        scan(scanner, "911,SET2,2,1")
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Page.idle()
        // After the reset, SET2's first record is accepted and the continue dialog shows.
        assertEquals(scanner.getString(R.string.QrCodeScannerMedicine_division_message), message())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Page.idle()
        scan(scanner, "911,SET2,2,2")
        // Only SET2's records are returned; SET1's record is dropped.
        assertArrayEquals(arrayOf("911,SET2,2,1", "911,SET2,2,2"), shadowOf(scanner).resultIntent.getStringArrayExtra("scanResult"))
    }

    @Test
    fun everyScannerOpensTheCameraAgainWhenTheUserComesBack() {
        for (cls in listOf(QrCodeScannerFacilityActivity::class.java, QrCodeScannerMedicineActivity::class.java,
                QrCodeScannerSkpActivity::class.java, QrCodeScannerTM2657Activity::class.java)) {
            // setup takes the screen through create, start and resume.
            val controller = Robolectric.buildActivity(cls).setup()
            val view = controller.get().findViewById<DecoratedBarcodeView>(R.id.cameraView).barcodeView
            controller.pause().stop()
            // Stopping releases the camera.
            assertNull(view.cameraInstance)
            controller.restart().resume()
            // Resuming opens it again; the class name in the message tells which screen failed.
            assertNotNull(cls.simpleName, view.cameraInstance)
            // Each controller is destroyed before the next screen is built.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun medicineJahisRecordOfAnotherSetShowsTheErrorAndRetryKeepsTheSet() {
        val scanner = scanner()
        val first = "911,SET1,2,1"
        scan(scanner, first)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Page.idle()
        scan(scanner, "911,SET2,2,2")
        // A record of another set brings the error dialog.
        assertEquals(scanner.getString(R.string.QrCodeScannerMedicine_division_error_message), message())
        // Positive here retries with SET1 kept.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Page.idle()
        scan(scanner, "911,SET1,2,2")
        // SET1 completes with both of its records in order.
        assertArrayEquals(arrayOf(first, "911,SET1,2,2"), shadowOf(scanner).resultIntent.getStringArrayExtra("scanResult"))
    }
}
