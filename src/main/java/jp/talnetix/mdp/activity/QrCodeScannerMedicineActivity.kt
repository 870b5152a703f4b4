/*
 * Runs a continuous camera QR scan and returns the decoded text to the caller as a String array
 * under the "scanResult" extra with RESULT_OK. Each decode goes through the callback set up in
 * startCapture. A split code's parts are stored by index and marked on the number icons until all
 * are read, then joined and handed to analyzeDivisionControlRecode; a whole code goes straight
 * there. That method reads the "911" control line and either sends at once or collects records of
 * one division ID until its declared count is reached, prompting for the next code in between.
 * Each dialog sets isShowingDialog, which makes the scan callback drop every result until a button
 * clears it.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityQrCodeScannerMedicineBinding
import jp.talnetix.mdp.util.CameraPermission
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.view.CircleTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QrCodeScannerMedicineActivity : AppCompatActivity() {
    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires; the answer goes to onPermissionResult.
     */
    private val launcher: ActivityResultLauncher<Unit> = registerForActivityResult(
        CameraPermission.RequestContract(),
        ::onPermissionResult,
    )

    private lateinit var binding: ActivityQrCodeScannerMedicineBinding
    private var qrReaderView: DecoratedBarcodeView? = null
    private var largeCountArea: ViewGroup? = null
    private var smallCountArea: ViewGroup? = null
    private var smallCountAreaLine1: ViewGroup? = null
    private var smallCountAreaLine2: ViewGroup? = null
    private var countLabel: TextView? = null
    private lateinit var vibrator: Vibrator
    /**
     * Filled by initNumberView with 5 large and 16 small indicators; a split part's 0-based index
     * picks the icon, so index 0 marks the icon labelled 1.
     */
    private val largeIconList: MutableList<CircleTextView> = mutableListOf()
    private val smallIconList: MutableList<CircleTextView> = mutableListOf()

    /**
     * Split-QR parts keyed by their 0-based part index, each holding that part's decoded text;
     * cleared whenever the progress view is reset.
     */
    private val dataList: MutableMap<Int, String> = mutableMapOf()
    /**
     * Two hex digits taken from the first split part read; empty means no split code is in
     * progress, otherwise every later part must carry the same value.
     */
    private var parityData = ""
    /**
     * Count declared by the last 911 control record handled; 0 means no division is being
     * collected, which also turns off the division ID check.
     */
    private var divisionCount = 0
    private var divisionId = ""
    /**
     * Whole records of the current division keyed by their number field; the first record stored
     * for a number is kept.
     */
    private val divisionDataList: MutableMap<Int, String> = mutableMapOf()

    /**
     * Set before each dialog is queued and cleared by its buttons; while true the scan callback
     * returns at once, so frames decoded before the dialog appears are dropped too.
     */
    private var isShowingDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
        binding = ActivityQrCodeScannerMedicineBinding.inflate(layoutInflater)
        setContentView(binding.root)
        qrReaderView = binding.cameraView
        largeCountArea = binding.largeCountArea
        smallCountArea = binding.smallCountArea
        smallCountAreaLine1 = binding.smallCountLine1
        smallCountAreaLine2 = binding.smallCountLine2
        countLabel = binding.tvCount
        // The !! makes onCreate throw if the system returns no Vibrator service.
        vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)!!

        binding.backButton.setOnClickListener {
            Log.d()
            finish()
        }
        // Runs before capture starts so the icon lists exist by the time setNumber indexes them.
        initNumberView()

        if (CameraPermission.hasPermission(this)) {
            startCapture()
        } else {
            // Capture then starts only from onPermissionResult, once permission is granted.
            launcher.launch(Unit)
        }
    }

    override fun onStop() {
        Log.d()
        super.onStop()
        // Decoding is paused while the activity is not visible.
        qrReaderView?.pause()
    }

    override fun onRestart() {
        Log.d()
        super.onRestart()
        // onRestart is not called on first launch, so the first resume comes from startCapture.
        qrReaderView?.resume()
    }

    /**
     * Parses a hex string into a Byte; here it only receives single nibbles, so "F" gives 15 and
     * the value fits without wrapping.
     */
    fun hexStringToByte(hexString: String): Byte = hexString.toInt(16).toByte()

    private fun startCapture() {
        Log.d()
        // The callback runs for each decode until sendData stops decoding.
        qrReaderView?.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (isShowingDialog) {
                    Log.d("now showing dialog")
                    return
                }
                if (result == null) {
                    Log.d("No result")
                    return
                }
                Log.d("QRCode Result: ${result.text}")
                val resultString = mutableListOf<String>()
                if (result.rawBytes == null) {
                    Log.d("No rawBytes")
                    return
                }
                // Each byte becomes two uppercase hex digits, negative bytes included, so the list
                // holds one two-character entry per raw byte; byte 0x31 gives "31".
                result.rawBytes?.forEach {
                    resultString.add("%02X".format(it))
                }
                // A first byte with high nibble 3 marks a split QR code: its low nibble is the part index,
                // the next nibble the part count minus one, followed by the parity value.
                val isSeparatedQRCode = resultString.size > 3 && resultString[0].startsWith("3")
                Log.d("isSeparatedQRCode: $isSeparatedQRCode, resultString: $resultString")

                if (isSeparatedQRCode) {
                    // Example: bytes 31 2A B4 give parity "AB", from the low nibble of the second
                    // byte and the high nibble of the third. The first split part read fixes the
                    // parity, and a later mismatch opens the error dialog without storing that
                    // part.
                    val receivedParityData = "${resultString[1].takeLast(1)}${resultString[2].take(1)}"
                    if (parityData.isNotEmpty()) {
                        if (parityData != receivedParityData) {
                            Log.d("Parity data is different: $receivedParityData")
                            showConnectionError()
                            return
                        }
                    } else {
                        parityData = receivedParityData
                    }
                    // Byte plus Int yields Int; with "2A" the count nibble is 2, so totalNumber is
                    // 3 and valid part indexes run from 0 to 2, while "31" gives orderNumber 1.
                    val totalNumber = hexStringToByte(resultString[1].take(1)) + 1
                    val orderNumber = hexStringToByte(resultString[0].takeLast(1))
                    // A part already stored is ignored, so rescanning the same code neither
                    // vibrates nor recounts.
                    if (dataList[orderNumber.toInt()].isNullOrEmpty()) {
                        vibrate()
                        dataList[orderNumber.toInt()] = result.text
                        setNumber(orderNumber.toInt(), totalNumber)
                    }
                } else {
                    // A whole code is parsed as a control record, and that method sends or shows
                    // the next-code prompt itself; while a division is being collected this branch
                    // only logs.
                    analyzeDivisionControlRecode(result.text)
                    if (divisionCount > 0) {
                        Log.d()
                    } else {
                        vibrate()
                        sendData(arrayOf(result.text))
                    }
                }
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
            }
        })
        qrReaderView?.resume()
    }

    /**
     * Joins stored parts in ascending index order, so parts read as 2, 0, 1 still concatenate as
     * 0, 1, 2; a missing key adds nothing.
     */
    private fun linkingData(): String {
        Log.d()
        var result = ""
        dataList.keys.sorted().forEach { i ->
            result += dataList[i] ?: ""
        }
        return result
    }

    private fun sendData(dataList: Array<String>) {
        Log.d()
        // Stops further callbacks before finishing so no late decode runs after the result is set.
        qrReaderView?.barcodeView?.stopDecoding()
        val intent = Intent()
        intent.putExtra("scanResult", dataList)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun analyzeDivisionControlRecode(data: String) {
        Log.d()
        var id = ""
        var count = 0
        var number = 0
        // Accepts both CRLF and LF line endings. Lines with fewer than four comma fields are
        // skipped, and when several 911 lines appear the last one sets id, count and number. A
        // non-numeric count or number throws NumberFormatException.
        val split = data.split("\r\n", "\n")
        split.forEach { line ->
            Log.d(line)
            val parse = line.split(",")
            if (parse.size < 4) return@forEach
            when (val recordType = parse[0]) {
                "911" -> {
                    id = parse[1]
                    count = parse[2].toInt()
                    number = parse[3].toInt()
                }
                else -> {
                    Log.d("unsupported: $recordType")
                }
            }
        }
        Log.d("id: $id, count: $count, number: $number")
        // Checked only while a division is open; a record without a 911 line leaves id empty and
        // so also fails this check.
        if (divisionCount > 0 && divisionId != id) {
            Log.d("Data unique ID is different")
            showDivisionIdError(data)
            return
        }
        divisionId = id
        divisionCount = count
        // Records with count 0 are never stored. A number already held keeps its first text, so a
        // repeated record leaves the size unchanged and the prompt appears again.
        if (count > 0 && !divisionDataList.keys.contains(number)) {
            Log.d("add divisionDataList")
            divisionDataList[number] = data
        }
        // Example: with count 3 and numbers 1 and 2 stored, the size is 2 and the prompt shows;
        // once number 3 arrives the three stored records are sent, ordered by number. With count 0
        // nothing is stored, so size 0 equals 0 and the single record is sent as it is.
        val dataToSend = if (divisionCount == 0) {
            mutableListOf(data)
        } else {
            mutableListOf()
        }
        divisionDataList.keys.sorted().forEach { id ->
            dataToSend.add(divisionDataList[id] ?: "")
        }
        if (divisionDataList.size == divisionCount) {
            sendData(dataToSend.toTypedArray())
        } else {
            showAnnouncementNextQrCode()
        }
    }

    /**
     * A refusal closes the screen without setting a result.
     */
    private fun onPermissionResult(granted: Boolean) {
        Log.d("$granted")
        if (granted) {
            startCapture()
        } else {
            finish()
        }
    }

    /**
     * Up to 5 parts use the large icons; more use the small icons, and the second small line is
     * shown only when total is above 10. Icons beyond total are hidden, and index must be below
     * the list size. The counter shows how many icons are marked, so parts 0 and 2 of 3 give 2 and
     * 3. Once all are marked, the joined text goes to analyzeDivisionControlRecode.
     */
    private fun setNumber(index: Int, total: Int) {
        Log.d("index: $index, total: $total")
        if (total <= 5) {
            largeCountArea?.visibility = View.VISIBLE
            smallCountArea?.visibility = View.GONE
            largeIconList.forEachIndexed { i, view ->
                if (i < total) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
            largeIconList[index].isPositive = true
            val position = largeIconList.count { it.isPositive }
            countLabel?.text =
                getString(R.string.QrCodeScannerMedicine_counter).format(position, total)
            if (position == total) {
                analyzeDivisionControlRecode(linkingData())
            }
        } else {
            largeCountArea?.visibility = View.GONE
            smallCountArea?.visibility = View.VISIBLE
            if (total > 10) {
                smallCountAreaLine1?.visibility = View.VISIBLE
                smallCountAreaLine2?.visibility = View.VISIBLE
            } else {
                smallCountAreaLine1?.visibility = View.VISIBLE
                smallCountAreaLine2?.visibility = View.GONE
            }
            smallIconList.forEachIndexed { i, view ->
                if (i < total) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
            smallIconList[index].isPositive = true
            val position = smallIconList.count { it.isPositive }
            countLabel?.text =
                getString(R.string.QrCodeScannerMedicine_counter).format(position, total)
            if (position == total) {
                analyzeDivisionControlRecode(linkingData())
            }
        }
    }

    /**
     * Resets split-part progress: clears dataList, rebuilds the icon lists from the binding with
     * labels 1 to 5 and 1 to 16, and unmarks and hides every icon and area. parityData is left for
     * the callers to clear.
     */
    private fun initNumberView() {
        dataList.clear()
        largeIconList.clear()
        smallIconList.clear()
        largeIconList.add(binding.largeView1)
        largeIconList.add(binding.largeView2)
        largeIconList.add(binding.largeView3)
        largeIconList.add(binding.largeView4)
        largeIconList.add(binding.largeView5)
        smallIconList.add(binding.smallView1)
        smallIconList.add(binding.smallView2)
        smallIconList.add(binding.smallView3)
        smallIconList.add(binding.smallView4)
        smallIconList.add(binding.smallView5)
        smallIconList.add(binding.smallView6)
        smallIconList.add(binding.smallView7)
        smallIconList.add(binding.smallView8)
        smallIconList.add(binding.smallView9)
        smallIconList.add(binding.smallView10)
        smallIconList.add(binding.smallView11)
        smallIconList.add(binding.smallView12)
        smallIconList.add(binding.smallView13)
        smallIconList.add(binding.smallView14)
        smallIconList.add(binding.smallView15)
        smallIconList.add(binding.smallView16)
        largeIconList.forEachIndexed { i, circleText ->
            circleText.setText((i + 1).toString())
            circleText.isPositive = false
            circleText.visibility = View.GONE
        }
        smallIconList.forEachIndexed { i, circleText ->
            circleText.setText((i + 1).toString())
            circleText.isPositive = false
            circleText.visibility = View.GONE
        }
        largeCountArea?.visibility = View.GONE
        smallCountArea?.visibility = View.GONE
        smallCountAreaLine1?.visibility = View.GONE
        smallCountAreaLine2?.visibility = View.GONE
    }

    /**
     * One 100 ms pulse at the default amplitude, given as feedback for each newly accepted code.
     */
    private fun vibrate() {
        vibrator.vibrate(
            VibrationEffect.createOneShot(
                100,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
        )
    }

    /**
     * Shown on a parity mismatch. Retry only closes the dialog, so the stored parts stay and the
     * matching code can be rescanned. Reset drops the parts and the parity so any split code can
     * start over, and shows the no-data placeholder in the counter.
     */
    private fun showConnectionError() {
        Log.d()
        isShowingDialog = true
        val errorMessage =
            getString(R.string.QrCodeScannerMedicine_division_error_message)
        val retryButtonLabel =
            getString(R.string.QrCodeScannerMedicine_division_error_button_retry)
        val resetButtonLabel =
            getString(R.string.QrCodeScannerMedicine_division_error_button_reset)
        // The dialog is built on the main dispatcher; isShowingDialog is already true, so scans
        // are held until a button is pressed.
        CoroutineScope(Dispatchers.Main).launch {
            AlertDialog.Builder(this@QrCodeScannerMedicineActivity)
                .setMessage(errorMessage)
                .setPositiveButton(retryButtonLabel) { _, _ ->
                    Log.d("retry")
                    isShowingDialog = false
                }
                .setNegativeButton(resetButtonLabel) { _, _ ->
                    Log.d("reset")
                    dataList.clear()
                    parityData = ""
                    initNumberView()
                    val noData = getString(R.string.QrCodeScannerMedicine_no_data)
                    countLabel?.text = getString(R.string.QrCodeScannerMedicine_counter)
                        .format(noData, noData)
                    isShowingDialog = false
                }
                .show()
        }
    }

    /**
     * Shown when a record's division ID differs from the one being collected. Retry clears
     * split-part progress but keeps the division set and the parity.
     */
    private fun showDivisionIdError(data: String) {
        Log.d()
        isShowingDialog = true
        val errorMessage =
            getString(R.string.QrCodeScannerMedicine_division_error_message)
        val retryButtonLabel =
            getString(R.string.QrCodeScannerMedicine_division_error_button_retry)
        val resetButtonLabel =
            getString(R.string.QrCodeScannerMedicine_division_error_button_reset)
        CoroutineScope(Dispatchers.Main).launch {
            AlertDialog.Builder(this@QrCodeScannerMedicineActivity)
                .setMessage(errorMessage)
                .setPositiveButton(retryButtonLabel) { _, _ ->
                    Log.d("retry")
                    dataList.clear()
                    initNumberView()
                    val noData = getString(R.string.QrCodeScannerMedicine_no_data)
                    countLabel?.text = getString(R.string.QrCodeScannerMedicine_counter)
                        .format(noData, noData)
                    isShowingDialog = false
                }
                .setNegativeButton(resetButtonLabel) { _, _ ->
                    Log.d("reset")
                    // Reset drops the division set and reprocesses the record just read as a fresh
                    // record.
                    divisionId = ""
                    divisionCount = 0
                    divisionDataList.clear()
                    // divisionCount is now 0, so the ID check is skipped and this record either
                    // starts a new set or is sent at once.
                    analyzeDivisionControlRecode(data)
                    isShowingDialog = false
                }
                .show()
        }
    }

    /**
     * Shown after a division record is stored while more records are still needed.
     */
    private fun showAnnouncementNextQrCode() {
        Log.d()
        isShowingDialog = true
        val message = getString(R.string.QrCodeScannerMedicine_division_message)
        val okButtonLabel = getString(R.string.Dialog_button_ok)
        CoroutineScope(Dispatchers.Main).launch {
            AlertDialog.Builder(this@QrCodeScannerMedicineActivity)
                .setMessage(message)
                .setPositiveButton(okButtonLabel) { _, _ ->
                    Log.d("OK")
                    // The division set is kept, and only the split-part progress (with its parity)
                    // is cleared so the next code counts from zero.
                    dataList.clear()
                    parityData = ""
                    initNumberView()
                    val noData = getString(R.string.QrCodeScannerMedicine_no_data)
                    countLabel?.text = getString(R.string.QrCodeScannerMedicine_counter)
                        .format(noData, noData)
                    isShowingDialog = false
                }
                .show()
        }
    }

}
