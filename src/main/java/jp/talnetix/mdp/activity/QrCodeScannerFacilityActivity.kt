/*
 * Scans one QR code with the camera and returns its text to the caller as the scanResult extra
 * with RESULT_OK. onCreate inflates the layout and starts capture at once if camera permission is
 * already held; otherwise it asks through the launcher, whose callback starts capture when
 * permission is granted or closes the screen when it is refused. Capture uses decodeSingle, so a
 * successful read vibrates the device, sets the result and finishes the activity. onStop pauses
 * the reader view and onRestart resumes it, so the camera follows the screen's visibility.
 */
package jp.talnetix.mdp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityQrCodeScannerFacilityBinding
import jp.talnetix.mdp.util.CameraPermission
import jp.talnetix.mdp.util.Log

/**
 * QRコードを読み取りワードに設定されている文字をscanResultとして返す。
 */
class QrCodeScannerFacilityActivity : AppCompatActivity() {

    private lateinit var vibrator: Vibrator
    // Launcherを作成
    private val launcher: ActivityResultLauncher<Unit> = registerForActivityResult(
        CameraPermission.RequestContract(),
        // コールバックを渡す
        this::onPermissionResult
    )

    private lateinit var binding: ActivityQrCodeScannerFacilityBinding
    private var qrReaderView: DecoratedBarcodeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
        binding = ActivityQrCodeScannerFacilityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        qrReaderView = binding.cameraView
        binding.tvMessage.setText(R.string.QrCodeScannerFacility_message)
        val context: Context = this
        vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!

        // [←]でバックキー押下と同じ挙動
        binding.backButton.setOnClickListener {
            Log.d()
            finish()
        }
        if (CameraPermission.hasPermission(context)) {
            // 権限がある場合、すぐに起動
            startCapture()
        } else {
            // 権限がない場合、申請
            launcher.launch(Unit)
        }
    }

    override fun onStop() {
        Log.d()
        super.onStop()
        // 画面が止まった時にReaderの状態も止める
        qrReaderView?.pause()
    }

    /**
     * onRestart runs only after onStop, so the first resume of the reader comes from startCapture
     * and not from here.
     */
    override fun onRestart() {
        Log.d()
        super.onRestart()
        // 画面に戻った時にReaderの状態も再開する
        qrReaderView?.resume()
    }

    /**
     * QRコードのコールバックを登録する。
     */
    private fun startCapture() {
        Log.d()
        // decodeSingle delivers only the first decoded result, so another read would need another
        // decodeSingle call.
        qrReaderView?.decodeSingle(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (result == null) {
                    Log.d("No result")
                    return
                }
                Log.d("QRCode Result: " + result.text)
                // 振動
                vibrate()
                // Passing the text on ends the activity, so no further scans are handled.
                sendData(result.text!!)
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint?>?) {
            }
        })
        // 画面が開いたタイミングでReaderの状態も開始
        qrReaderView?.resume()
    }

    /**
     * 戻り値の設定。
     */
    private fun sendData(data: String) {
        Log.d()
        val intent = Intent()
        // setResultに渡す値は任意で設定
        intent.putExtra("scanResult", data)
        // setResultの第一引数は固定値で設定
        setResult(Activity.RESULT_OK, intent)
        // setResultの後にかならずfinish()を実行し、値を返す
        finish()
    }

    /**
     * 権限申請のコールバック
     */
    private fun onPermissionResult(granted: Boolean) {
        Log.d(granted.toString())
        when (granted) {
            // 許可となったなら表示
            true -> startCapture()
            // 許可とならなかった場合は終了する
            false -> finish()
        }
    }

    private fun vibrate() {
        // This gives one 100 ms pulse at the device's default strength.
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
