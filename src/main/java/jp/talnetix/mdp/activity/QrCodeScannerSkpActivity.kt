/*
 * Lets the user supply a short code either by scanning a barcode with the camera or by typing it
 * into four one-character fields, then returns it to the calling activity. Both paths end in
 * sendData, which stores the text under "scanResult" with RESULT_OK and closes the screen. In
 * onCreate, capture starts at once if camera permission is already held; otherwise the permission
 * launcher asks first, and onPermissionResult either starts capture or finishes. The scanner view
 * is paused in onStop and resumed in onRestart. Focus moves forward as fields fill and backward on
 * delete.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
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
import jp.talnetix.mdp.databinding.ActivityQrCodeScannerSkpBinding
import jp.talnetix.mdp.util.CameraPermission
import jp.talnetix.mdp.util.Log

class QrCodeScannerSkpActivity: AppCompatActivity() {
    private lateinit var binding: ActivityQrCodeScannerSkpBinding
    /**
     * Nullable and assigned in onCreate; every use goes through ?., so a call made before
     * assignment does nothing.
     */
    private var qrReaderView: DecoratedBarcodeView? = null
    private lateinit var vibrator: Vibrator

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires. The granted flag from the contract is passed to onPermissionResult.
     */
    private val launcher: ActivityResultLauncher<Unit> = registerForActivityResult(CameraPermission.RequestContract()) {
        onPermissionResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)

        binding = ActivityQrCodeScannerSkpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        qrReaderView = binding.cameraView

        // The !! throws if the system returns no Vibrator service.
        vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)!!

        binding.backButton.setOnClickListener {
            Log.d()
            finish()
        }

        // Each code field keeps only its last typed character, then moves focus on
        binding.code0.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {}
            override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}
            override fun afterTextChanged(editable: Editable?) {
                Log.d(editable.toString())
                if(!binding.code0.text.isNullOrEmpty()) {
                    // Example: the field holds "7" and the user types "3", giving "73" with length
                    // 2, so it is replaced by "3". That setText runs this watcher again with
                    // length 1, which only requests focus on the next field.
                    if(binding.code0.text.length > 1) {
                        binding.code0.setText(editable?.last().toString(), TextView.BufferType.NORMAL)
                    }
                    binding.code1.requestFocus()
                }
            }
        })

        binding.code1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {}
            override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}
            override fun afterTextChanged(editable: Editable?) {
                Log.d(editable.toString())
                if(!binding.code1.text.isNullOrEmpty()) {
                    if(binding.code1.text.length > 1) {
                        binding.code1.setText(editable?.last().toString(), TextView.BufferType.NORMAL)
                    }
                    binding.code2.requestFocus()
                }
            }
        })
        // Delete handling for code1: if it is already empty, the previous field is cleared and
        // focused; otherwise code1 itself is cleared. Returning true consumes the key so the
        // default delete does not run as well. code0 has no such listener and keeps the default
        // behaviour.
        binding.code1.setOnKeyListener { _, keyCode, event ->
            Log.d("$keyCode, $event")
            if(keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if(binding.code1.text.isNullOrEmpty()) {
                    binding.code0.setText(null)
                    binding.code0.requestFocus()
                }
                else {
                    binding.code1.setText(null)
                }
                true
            }
            else {
                false
            }
        }

        binding.code2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {}
            override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}
            override fun afterTextChanged(editable: Editable?) {
                Log.d(editable.toString())
                if(!binding.code2.text.isNullOrEmpty()) {
                    if(binding.code2.text.length > 1) {
                        binding.code2.setText(editable?.last().toString(), TextView.BufferType.NORMAL)
                    }
                    binding.code3.requestFocus()
                }
            }
        })
        binding.code2.setOnKeyListener { _, keyCode, event ->
            Log.d("$keyCode, $event")
            if(keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if(binding.code2.text.isNullOrEmpty()) {
                    binding.code1.setText(null)
                    binding.code1.requestFocus()
                }
                else {
                    binding.code2.setText(null)
                }
                true
            }
            else {
                false
            }
        }

        binding.code3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {}
            override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}
            override fun afterTextChanged(editable: Editable?) {
                Log.d(editable.toString())
                if(!binding.code3.text.isNullOrEmpty()) {
                    if(binding.code3.text.length > 1) {
                        binding.code3.setText(editable?.last().toString(), TextView.BufferType.NORMAL)
                    }
                    // Filling the last field moves focus to codeArea, out of the four inputs.
                    binding.codeArea.requestFocus()
                }
            }
        })
        binding.code3.setOnKeyListener { _, keyCode, event ->
            Log.d("$keyCode, $event")
            if(keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if(binding.code3.text.isNullOrEmpty()) {
                    binding.code2.setText(null)
                    binding.code2.requestFocus()
                }
                else {
                    binding.code3.setText(null)
                }
                true
            }
            else {
                false
            }
        }

        binding.confirm.setOnClickListener {
            Log.d()
            // Empty fields add nothing, and the watchers trim each field to one character. So a
            // length below 4 means at least one field is blank. Example: "1", "", "3", "4" gives
            // "134", length 3, which shows the error dialog.
            val code = "${binding.code0.text}${binding.code1.text}${binding.code2.text}${binding.code3.text}"
            if(code.length < 4) {
                val errorMessageText = getString(R.string.QrCodeScannerSKP_error)
                AlertDialog.Builder(this)
                    .setMessage(errorMessageText)
                    .setPositiveButton(R.string.Dialog_button_close) { _, _ -> }
                    .show()
                return@setOnClickListener
            }
            sendData(code)
        }

        // Capture never starts without permission; the other branch defers it to the launcher
        // callback.
        if(CameraPermission.hasPermission(this)) {
            startCapture()
        }
        else {
            launcher.launch(Unit)
        }
    }

    override fun onStop() {
        Log.d()
        super.onStop()
        // Pausing stops the camera while the activity is not visible.
        qrReaderView?.pause()
    }

    override fun onRestart() {
        Log.d()
        super.onRestart()
        // The camera starts again when the activity comes back into view.
        qrReaderView?.resume()
    }

    private fun startCapture() {
        Log.d()
        // decodeSingle delivers only one decode to the callback, so a successful scan vibrates
        // once and sends that single result.
        qrReaderView?.decodeSingle(object: BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if(result == null) {
                    Log.d("No result")
                    return
                }
                Log.d("QRCode Result: ${result.text}")
                vibrate()
                sendData(result.text)
            }
            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {}
        })
        // Starts the camera preview; the callback registered just above only fires once the view
        // is running.
        qrReaderView?.resume()
    }

    private fun sendData(data: String) {
        Log.d()
        val intent = Intent()
        // The caller reads the code from this key. Typed and scanned codes use the same key, so
        // the caller cannot tell them apart.
        intent.putExtra("scanResult", data)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onPermissionResult(granted: Boolean) {
        Log.d(granted.toString())
        if (granted) {
            startCapture()
        }
        else {
            // A denied permission finishes without setResult, so the caller receives the default
            // RESULT_CANCELED.
            finish()
        }
    }

    private fun vibrate() {
        // A single 100 ms pulse at the device's default strength, used as feedback for a
        // successful scan.
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
