/*
 * Scans one QR code with the camera and returns its text, Base64-encoded, to the calling activity
 * as the "scanResult" extra with RESULT_OK. onCreate either starts capture at once or asks for
 * camera permission through the launcher, whose answer arrives in onPermissionResult. A refusal
 * finishes without setting a result, so the caller sees RESULT_CANCELED. After a scan the device
 * vibrates, then sendData sets the result and closes the screen, while onStop and onRestart pause
 * and resume the camera view.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import android.os.VibrationEffect
import android.os.VibrationEffect.DEFAULT_AMPLITUDE
import android.os.Vibrator
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityQrCodeScannerTm2657Binding
import jp.talnetix.mdp.extension.encodeBase64
import jp.talnetix.mdp.model.ColorSetting
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.CameraPermission
import jp.talnetix.mdp.util.CameraPermission.RequestContract
import jp.talnetix.mdp.util.Log

class QrCodeScannerTM2657Activity : AppCompatActivity() {
    private lateinit var binding: ActivityQrCodeScannerTm2657Binding
    // QR 読み取り用の View
    private var qrReaderView: DecoratedBarcodeView? = null
    private lateinit var vibrator: Vibrator
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED; calling launch later from onCreate is allowed.
     */
    private val launcher: ActivityResultLauncher<Unit> = registerForActivityResult(RequestContract()) { onPermissionResult(it) }
    /**
     * Fixed to KCP here and used only to pick the primary color of the bottom back button.
     */
    private var appType = TargetType.KCP
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
        binding = ActivityQrCodeScannerTm2657Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // QR 読み取り用の View を取得
        qrReaderView = binding.cameraView
        // バイブレーター
        vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)!!
        // 戻るボタン
        binding.backButton.setOnClickListener {
            Log.d()
            finish()
        }
        // Both back buttons finish without calling setResult, so the caller gets RESULT_CANCELED
        // and no data.
        binding.backButtonBottom.setOnClickListener() {
            Log.d()
            finish()
        }
        val buttonBackground = ColorSetting.setPrimaryColor(appType, R.drawable.btn_round_common)
        binding.backButtonBottom.background = buttonBackground
        // カメラのパーミッションを確認して画角を表示する
        if (CameraPermission.hasPermission(this)) {
            startCapture()
        } else {
            launcher.launch(Unit)
        }

    }

    // アプリが終了したタイミングでの QR コード読み取りの終了処理
    override fun onStop() {
        Log.d()
        super.onStop()
        // QR コード読み取りを終了する
        qrReaderView?.pause()
    }

    // アプリに戻ったタイミングで QR コード読み取りを再開する
    override fun onRestart() {
        Log.d()
        super.onRestart()
        // onRestart only follows an onStop, so this undoes that pause; the first start of the view
        // is done in startCapture instead.
        qrReaderView?.resume()
    }

    // QRコードの読込み処理を開始する
    private fun startCapture() {
        // decodeSingle reports one decoded code and then stops decoding, so a further scan needs
        // another call; resume afterwards starts the camera preview.
        Log.d()
        // 1 回だけ QR コードをスキャンして結果を取得する
        qrReaderView?.decodeSingle(object: BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                // A null result is only logged, and the screen stays open without setting a
                // result.
                if(result == null){
                    Log.d("No result")
                } else {
                    Log.d("QRCode Result: ${result.text}")
                    vibrate()
                    // The raw text is Base64-encoded before it leaves this activity, so the caller
                    // must decode it.
                    sendData(result.text.encodeBase64())
                }
            }
            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
        })
        // QR コードの読み取りを再開する
        qrReaderView?.resume()
    }

    // QR コード/バーコードの読み取り結果を呼び出し元に伝える
    private fun sendData(scanResult: String) {
        Log.d()
        // 呼び出し元に渡すためのデータの作成
        val resultIntent = Intent()
        // 作成したデータを登録
        resultIntent.putExtra("scanResult", scanResult)
        // アクティビティ（自分自身）の結果を登録
        setResult(RESULT_OK, resultIntent)
        // いらなくなったので自分を破棄する
        finish()
    }
    // ＜カメラ権限取得処理＞
    private fun onPermissionResult(granted: Boolean) {
        Log.d(granted.toString())
        if (granted) {
            // 権限取得があれば QR コードの読み取り開始
            startCapture()
        } else {
            // 権限取得がなければ終了
            finish()
        }
    }
    // QRコードの読み取り成功時に、バイブレーションを鳴らす
    private fun vibrate() {
        // One 100 ms pulse at the device's default strength.
        vibrator.vibrate(VibrationEffect.createOneShot(100, DEFAULT_AMPLITUDE))
    }
}
