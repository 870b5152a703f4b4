/*
 * Runs a back-camera capture screen that saves each shot as a JPEG into the shared MediaStore
 * image collection, shows the latest shot as a thumbnail, and returns the saved content URIs to
 * the caller when closed. onCreate reads the quota and session extras and wires the shutter and
 * close buttons. It then either binds the CameraX use cases at once or asks for permission, and
 * onRequestPermissionsResult binds them once every permission is granted. The shutter raises
 * pendingShots before each capture, and imageSavedCB lowers it on success or error. The rotation
 * chosen by the orientation listener, which runs only between onResume and onPause, is applied to
 * imageCapture just before each shot.
 */
package jp.talnetix.mdp.activity

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaActionSound
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.OrientationEventListener
import android.view.Surface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityCameraBinding
import jp.talnetix.mdp.minihandler.GetImagesFromCameraHandler
import jp.talnetix.mdp.model.ColorSetting
import jp.talnetix.mdp.model.PermissionManager
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.RequestCodeConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CameraActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCameraBinding
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private lateinit var appExecutor: Executor
    private var orientationEventListener: OrientationEventListener? = null
    private var camera: Camera? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private val sound = MediaActionSound()
    /**
     * Holds a Surface rotation constant and starts at ROTATION_0. It keeps its last value when an
     * angle falls between the listener's windows, such as 45.
     */
    var rotation = 0
    /**
     * Total shots allowed, from the LIMIT extra, or 0 when that extra is absent.
     */
    private var maxOfShot = 0
    /**
     * Content URI strings of saved images, in the order their saves finished. They are returned
     * under "imageUri" on close.
     */
    private var imageList = ArrayList<String>()
    /**
     * Captures started whose callback has not yet run. It is read and changed only on the main
     * executor, so no locking is used.
     */
    private var pendingShots = 0
    /**
     * Number of images the caller already counts toward the limit, from the SELECTED extra.
     */
    private var selected = 0

    /**
     * Stays APP when the APP extra is missing or matches no enum name. It picks the button color
     * and the over-limit message.
     */
    private var appType: TargetType = TargetType.APP

    companion object {
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val JPG_EXTENSION = ".jpg"
        private const val JPG_TYPE = "image/jpg"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()

        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sound.load(MediaActionSound.SHUTTER_CLICK)
        maxOfShot = intent.getIntExtra(GetImagesFromCameraHandler.Keys.LIMIT.raw, 0)
        selected = intent.getIntExtra(GetImagesFromCameraHandler.Keys.SELECTED.raw, 0)
        // Defaults to an empty string and is echoed back unchanged in the result.
        val key = intent.getStringExtra(GetImagesFromCameraHandler.Keys.SESSION_KEY.raw) ?: ""
        val app = intent.getStringExtra(GetImagesFromCameraHandler.Keys.APP.raw)
        val callback = intent.getStringExtra(GetImagesFromCameraHandler.Keys.TYPE.raw)

        try {
            // valueOf is case-sensitive, hence uppercase(): "kft" becomes KFT. A missing extra
            // makes app!! throw, and an unknown name makes valueOf throw. Both are caught, so
            // appType keeps its default.
            appType = TargetType.valueOf(app!!.uppercase())
        } catch (e: Exception) {
            Log.d(e.localizedMessage)
        }

        // The main executor runs both the camera provider listener and the capture callbacks. They
        // can therefore touch binding and the shot counters directly.
        appExecutor = ContextCompat.getMainExecutor(applicationContext)
        binding.cameraShotButton.setTextColor(ColorSetting.primaryColor(appType))
        binding.cameraShotButton.setOnClickListener {
            Log.d("cameraShotButton onClick")
            // Shots left are maxOfShot minus selected; with a limit of 5 and 2 already selected,
            // the third shot, saved or still being saved, fills the quota. Without a LIMIT extra,
            // maxOfShot is 0 and every press shows the dialog.
            if (imageList.size + pendingShots >= (maxOfShot - selected)) {
                val message = when (appType) {
                    TargetType.KFT    ->
                        getString(R.string.Camera_message_count_over_pcp, maxOfShot.toString())
                    else     ->
                        getString(R.string.Camera_message_count_over_common, maxOfShot.toString())
                }
                val closeButton = getString(R.string.Dialog_button_close)
                // The dialog only informs the user; its close button does nothing else, and no
                // capture starts.
                CoroutineScope(Dispatchers.Main).launch {
                    AlertDialog.Builder(this@CameraActivity)
                        .setMessage(message)
                        .setPositiveButton(closeButton) { _, _ ->
                        }
                        .show()
                }
            } else {
                sound.play(MediaActionSound.SHUTTER_CLICK)

                val content = ContentValues()
                // The millisecond timestamp name keeps rapid shots from sharing a display name.
                content.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileName(JPG_EXTENSION))
                content.put(MediaStore.MediaColumns.MIME_TYPE, JPG_TYPE)
                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(
                    contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    content).build()
                // Rotation is applied when the button is pressed, so each saved image matches how
                // the device was held at that moment.
                imageCapture?.targetRotation = rotation
                Log.d("targetRotation: " + imageCapture?.targetRotation)
                // A shot is counted only when a capture will actually start. Before binding
                // finishes, imageCapture is null, and the press only plays the sound.
                if (imageCapture != null) pendingShots++
                imageCapture?.takePicture(outputFileOptions,
                    appExecutor,
                    imageSavedCB
                )
            }
        }
        binding.cameraCloseButton.setOnClickListener {
            Log.d("cameraCloseButton onClick")

            // The result carries a fixed "jpeg" type, the URI list, and the echoed session key and
            // app. Closing with no shots returns an empty list. Shots whose save hasn't finished
            // are not in the list.
            val intent = Intent()
            intent.putExtra(GetImagesFromCameraHandler.Keys.TYPE.raw, "jpeg")
            intent.putExtra("imageUri", imageList)
            intent.putExtra(GetImagesFromCameraHandler.Keys.SESSION_KEY.raw, key)
            intent.putExtra(GetImagesFromCameraHandler.Keys.APP.raw, app)

            setResult(RESULT_OK, intent)
            finish()
        }

        // Maps the device orientation in degrees to a Surface rotation value (0..3)
        orientationEventListener = object : OrientationEventListener(this) {
            // Each window is the target plus or minus 10, with both ends excluded. For example,
            // 265 and 275 both select ROTATION_90, while 260 matches nothing and leaves rotation
            // unchanged.
            override fun onOrientationChanged(currentOrientation: Int) {
                val epsilon = 10
                Log.d()
                if (currentOrientation.isWithinOrientationRange(0, epsilon)) {
                    Log.d()
                    rotation = Surface.ROTATION_0
                } else if (currentOrientation.isWithinOrientationRange(270, epsilon)) {
                    Log.d()
                    // A device turned to 270 degrees maps to Surface.ROTATION_90, the opposite
                    // direction from the sensor angle.
                    rotation = Surface.ROTATION_90
                } else if (currentOrientation.isWithinOrientationRange(180, epsilon)) {
                    Log.d()
                    rotation = Surface.ROTATION_180
                } else if (currentOrientation.isWithinOrientationRange(90, epsilon)) {
                    Log.d()
                    rotation = Surface.ROTATION_270
                }
            }

            // Strict comparisons, so exactly target-10 or target+10 is outside the window.
            private fun Int.isWithinOrientationRange(
                target: Int,
                epsilon: Int
            ): Boolean {
                Log.d()
                return (this > target - epsilon && this < target + epsilon)
            }
        }

        // Binding needs the permission first. Without it, the system prompt's answer arrives in
        // onRequestPermissionsResult.
        if (PermissionManager.hasCameraPermissions(applicationContext)) {
            Log.d("Permission granted!")
            bindCameraUseCases()
        } else {
            Log.d("Permission denied...")
            PermissionManager.grantCameraPermissions(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d()
        sound.release()
    }

    override fun onResume() {
        super.onResume()
        Log.d()
        orientationEventListener?.enable()
    }

    override fun onPause() {
        super.onPause()
        Log.d()
        orientationEventListener?.disable()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d()

        // Results for any other request code are ignored. An empty grantResults (an interrupted
        // request) counts as refused.
        if (requestCode == RequestCodeConfig.requestPermission) {
            // Starts true only when there are results, and any entry not granted clears it. So one
            // denied permission out of several still counts as refused.
            var isAllGranted = grantResults.isNotEmpty()
            grantResults.forEach {
                if (it == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission to use has been granted.")
                } else {
                    Log.d("$it refused to be used.")
                    isAllGranted = false
                }
            }

            if (isAllGranted) {
                Log.d("Permission granted!")
                bindCameraUseCases()
            } else {
                Log.d("Permission denied...")
                AlertDialog.Builder(this)
                    .setMessage(R.string.Camera_guide_setting_message)
                    .setPositiveButton(R.string.Dialog_button_ok) { _, _ ->
                        Log.d("go to os settings")
                        // Opens this app's system details page, where the user can grant the
                        // camera permission by hand.
                        val settingIntent =
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:$packageName")
                            )
                        startActivity(settingIntent)
                    }
                    .setNegativeButton(R.string.Dialog_button_cancel) { _, _ ->
                        Log.d("cancel")
                    }
                    .show()
            }

        }
    }

    /**
     * Both branches lower pendingShots, so a failed capture frees its place in the quota again.
     */
    private val imageSavedCB = object : ImageCapture.OnImageSavedCallback {
        override fun onError(exception: ImageCaptureException) {
            Log.d()
            pendingShots--
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            Log.d()
            // Decremented before the URI check, so a save that reports no URI also frees its slot
            // without adding to imageList.
            pendingShots--
            val uri = output.savedUri
            if (uri != null) {
                Log.d(uri.toString())

                imageList.add(uri.toString())

                // The thumbnail is replaced by each new save. It is center-cropped to 300x300, so
                // only the most recent image is shown.
                Picasso.get().load(uri.toString())
                    .resize(300, 300)
                    .centerCrop()
                    .into(binding.thumbnail)
            }
        }
    }

    private fun bindCameraUseCases() {
        Log.d()
        // The listener below runs once the provider is ready, on appExecutor, and builds fresh use
        // case instances each time bindCameraUseCases is called.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.cameraPreview.surfaceProvider)
            }

            imageCapture =
                ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()
            imageAnalyzer = ImageAnalysis.Builder().build()


            // Requires the back-facing lens, so binding fails on devices without one.
            val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

            val cameraProvider = cameraProviderFuture.get()
            // Clears any use cases already bound in this process, so binding again replaces the
            // old instances instead of adding to them.
            cameraProvider.unbindAll()

            // A bind failure is only logged and is not retried; camera then keeps its previous
            // value.
            try {
                camera =
                    cameraProvider.bindToLifecycle(this,
                        cameraSelector, preview, imageCapture, imageAnalyzer)
            } catch (e: Exception) {
                Log.e(e.localizedMessage, e)
            }
        }, appExecutor)
    }

    /**
     * Formats the current time with Locale.US so the digits stay ASCII on every device locale,
     * then appends the given extension, such as ".jpg".
     */
    private fun getFileName(extension: String): String {
        Log.d()
        return SimpleDateFormat(FILENAME_FORMAT, Locale.US)
            .format(System.currentTimeMillis()) + extension
    }
}
