/*
 * A video-call test screen that checks camera and microphone permissions and lists the front and
 * back cameras with their UHD, FHD, HD and SD qualities. It binds a CameraX preview and video
 * capture, plays instruction clips in turn, records a five-second clip into MediaStore, plays that
 * clip back and then plays the last instruction clip. Control runs from onCreate through
 * bindVideoCameraUseCases into two paths. One path, initCameraFragment, waits for the camera list
 * and then calls bindCamera. The other, bindAudio, chains clips through completion listeners into
 * startRecording. On Finalize, captureListener calls showVideo. startRecording relies on
 * videoCapture, which only bindCamera assigns.
 */
package jp.talnetix.mdp.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityVideoCallTestBinding
import jp.talnetix.mdp.extension.getAspectRatio
import jp.talnetix.mdp.extension.getAspectRatioString
import jp.talnetix.mdp.model.PermissionManager
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.RequestCodeConfig
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("RestrictedApi")
class VideoCallTestActivity : AppCompatActivity() {
    private lateinit var binding: ActivityVideoCallTestBinding
    private var player: MediaPlayer? = null
    /**
     * One entry per camera that exists and binds without throwing, front camera first, each
     * holding its qualities in the order CameraX reports them.
     */
    internal val cameraCapabilities = mutableListOf<CameraCapability>()
    /**
     * Index into cameraCapabilities; the switch button advances it and wraps it back to zero.
     */
    private var cameraIndex = 0
    /**
     * Index into the current camera's qualities; it is reset to DEFAULT_QUALITY_IDX whenever the
     * camera changes.
     */
    private var qualityIndex = DEFAULT_QUALITY_IDX
    private val mainThreadExecutor by lazy { ContextCompat.getMainExecutor(this) }
    // Enumerates the front and back cameras and their supported qualities once the activity is created
    private var enumerationDeferred: Deferred<Unit>? = lifecycleScope.async {
        // Suspends until the lifecycle reaches CREATED, because bindToLifecycle below needs a
        // usable lifecycle owner.
        whenCreated {
            val provider = ProcessCameraProvider.getInstance(this@VideoCallTestActivity).await()
            // Clears earlier bindings so that each camera can be bound on its own just to read its
            // cameraInfo.
            provider.unbindAll()
            for (camSelector in arrayOf(CameraSelector.DEFAULT_FRONT_CAMERA, CameraSelector.DEFAULT_BACK_CAMERA)) {
                try {
                    if (provider.hasCamera(camSelector)) {
                        // A camera must be bound to obtain the Camera whose cameraInfo lists its
                        // qualities; this binding stays until bindCamera calls unbindAll.
                        val camera = provider.bindToLifecycle(this@VideoCallTestActivity, camSelector)
                        QualitySelector.getSupportedQualities(camera.cameraInfo)
                            .filter { quality ->
                                listOf(Quality.UHD, Quality.FHD, Quality.HD, Quality.SD).contains(quality)
                            }.also {
                                cameraCapabilities.add(CameraCapability(camSelector, it))
                            }
                    }
                } catch (exc: Exception) {
                    // A camera that fails here is only logged and is left out of
                    // cameraCapabilities.
                    Log.d(exc.message)
                }
            }
        }
    }
    private lateinit var primaryVideoView: VideoView
    private lateinit var instructionTextView: TextView
    private lateinit var endCallImage: ImageView
    private lateinit var switchCameraImage: ImageView
    private lateinit var thumbnailVideoView: PreviewView
    private var musicPlayerIndex = 0
    private lateinit var videoCapture: VideoCapture<Recorder>
    private var currentRecording: Recording? = null
    /**
     * Holds the latest event other than Status; progress events do not overwrite it.
     */
    private var recordingState:VideoRecordEvent? = null
    /**
     * Paired by index with instructionTextHelp, so clip i is always shown with text i.
     */
    private val listAudio= listOf(
        R.raw.audio_instruction_video_call1,
        R.raw.audio_instruction_video_call2,
        R.raw.audio_instruction_video_call3
    )
    private val instructionTextHelp= listOf(
        R.string.VideoCall_test_tutorial_text_1,
        R.string.VideoCall_test_tutorial_text_2,
        R.string.VideoCall_test_tutorial_text_3
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoCallTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        // Binding waits until camera and audio permissions are both held; otherwise the request
        // result is handled in onRequestPermissionsResult.
        val model = PermissionManager
        if (model.hasPermissions(applicationContext, model.cameraPermissions + model.audioPermissions)) {
            bindVideoCameraUseCases()
        } else {
            model.grantPermissions(this, model.cameraPermissions + model.audioPermissions)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d()
        // Every result must be granted to bind; an empty grantResults (an interrupted request)
        // counts as refused.
        if (requestCode == RequestCodeConfig.requestPermission) {
            var allGranted = grantResults.isNotEmpty()
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission to use $result has been granted.")
                } else {
                    Log.d("$result refused to be used.")
                    allGranted = false
                }
            }
            if (allGranted) {
                Log.d("Permission granted!")
                bindVideoCameraUseCases()
            } else {
                Log.d("Permission denied...")
                AlertDialog.Builder(this)
                    .setMessage(R.string.Camera_guide_setting_message)
                    .setPositiveButton(R.string.Dialog_button_ok) { _, _ ->
                        Log.d("go to os settings")
                        // The package: URI opens this app's details page in system settings, where
                        // the user can grant the refused permissions by hand.
                        val uri = "package:$packageName"
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(uri))
                        startActivity(intent)
                    }
                    .setNegativeButton(R.string.Dialog_button_cancel) { _, _ -> Log.d("cancel") } // Nothing is done if Cancel is pressed.
                    .show()
            }
        }
    }
    @SuppressLint("SetTextI18n")
    private fun initView() {
        primaryVideoView = binding.primaryVideoView
        thumbnailVideoView = binding.thumbnailVideoView
        endCallImage = binding.endCallActionFab
        switchCameraImage= binding.switchCameraActionFab
        instructionTextView= binding.tvStatusWarmUp
        endCallImage.setOnClickListener {
            finish()
        }
    }

    /**
     * Camera setup runs in a coroutine while the audio sequence starts at once; the recording step
     * at the end of that sequence uses the videoCapture that bindCamera sets.
     */
    private fun bindVideoCameraUseCases() {
        initCameraFragment()
        bindAudio()
    }


    @SuppressLint("RestrictedApi")
    private fun initCameraFragment() {
        initializeUI()
        // Only the first caller awaits the enumeration; after it is nulled, later calls go
        // straight to bindCamera.
        lifecycleScope.launch {
            enumerationDeferred?.let {
                it.await()
                enumerationDeferred = null
            }
            bindCamera()
        }
    }
    @SuppressLint("SetTextI18n")
    private fun initializeUI() {
        // Switch to the next available camera
        switchCameraImage.setOnClickListener {
            if (cameraCapabilities.size > 0) {
                // With two cameras the index goes 0, 1, 0, and so on; with one camera it stays at
                // 0.
                cameraIndex = (cameraIndex + 1) % cameraCapabilities.size
                // Camera device change is in effect instantly:
                //   - reset quality selection
                //   - restart preview
                qualityIndex = DEFAULT_QUALITY_IDX
                lifecycleScope.launch {
                    bindCamera()
                }
            }
        }
    }

    internal suspend fun bindCamera() {
        val cameraProvider = ProcessCameraProvider.getInstance(this).await()
        // A null selector means no camera was found, and getCameraSelector has already closed the
        // screen.
        val cameraSelector = getCameraSelector(cameraIndex) ?: return
        // With qualityIndex at 0, this picks the first quality CameraX reported for the chosen
        // camera.
        val quality = cameraCapabilities[cameraIndex].qualities[qualityIndex]
        val qualitySelector = QualitySelector.from(quality)

        // Change aspect ratio according to chosen resolution
        val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val layoutParams = thumbnailVideoView.layoutParams as ConstraintLayout.LayoutParams
        // The preview view's ConstraintLayout ratio follows the chosen quality, and the
        // orientation is passed in so that portrait gets its own ratio string.
        layoutParams.dimensionRatio = quality.getAspectRatioString(quality, portrait)
        thumbnailVideoView.layoutParams = layoutParams
        val preview = Preview.Builder().setTargetAspectRatio(quality.getAspectRatio(quality)).build()
        preview.setSurfaceProvider(thumbnailVideoView.getSurfaceProvider())
        val recorder = Recorder.Builder().setQualitySelector(qualitySelector).build()
        // create VideoCapture
        videoCapture = VideoCapture.withOutput(recorder)

        // Removing all bindings first drops the enumeration bindings and any earlier preview and
        // capture pair, so that only the new pair is bound.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            videoCapture,
            preview
        )
    }

    private fun getCameraSelector(cameraIndex: Int): CameraSelector? {
        if (cameraCapabilities.size == 0) {
            finish()
            return null
        }
        // The modulo keeps the lookup in range even when cameraIndex is at or past the list size.
        val camera = cameraCapabilities[cameraIndex % cameraCapabilities.size]
        android.util.Log.e("TAG", "getCameraSelector: $cameraIndex % ${cameraCapabilities.size}")
        return camera.camSelector
    }

    data class CameraCapability(val camSelector: CameraSelector, val qualities:List<Quality>)

    private fun bindAudio(){
        /**
         * Releases the previous clip's player before the next one is created, so that only one
         * player is held at a time.
         */
        player?.release()
        player = MediaPlayer.create(this, listAudio[musicPlayerIndex])
        instructionTextView.setText(instructionTextHelp[musicPlayerIndex])

        player!!.start()
        android.util.Log.e("TAG", "bindAudio: ")
        player!!.setOnCompletionListener{
            // Starting from 0, clip 0 ends and the index becomes 1, which is below 2, so clip 1
            // follows after the pause. When it ends the index becomes 2 and the chain moves to
            // recording, so clip 2 is played only later by showVideo.
            musicPlayerIndex++
            if (musicPlayerIndex < listAudio.size - 1)  {
                // Leaves a 2000 ms pause before the next clip and its instruction text, unless the
                // screen has been closed meanwhile.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!isDestroyed) bindAudio()
                },2000)
            }
            else {
                player!!.release()
                instructionTextView.visibility = View.GONE
                startRecording()
            }
        }

    }
     /**
      * Receives recording events on the main executor. Finalize means the file is written, so the
      * camera switch layout hidden during recording comes back and the saved file is played.
      */
     private val captureListener = Consumer<VideoRecordEvent> { event ->
            if (event !is VideoRecordEvent.Status) {
                recordingState = event
            }
            if (event is VideoRecordEvent.Finalize) {
                binding.activityVideoCallSwitchCameraLayout.visibility= View.VISIBLE
                lifecycleScope.launch {
                    val uri= event.outputResults.outputUri
                    showVideo(uri)
                }
            }
    }
    private fun startRecording() {
        binding.activityVideoCallSwitchCameraLayout.visibility= View.GONE
        val simpleDateFormat= SimpleDateFormat(FILENAME_FORMAT, Locale.US)
        // The display name is a fixed prefix plus a timestamp down to milliseconds in
        // FILENAME_FORMAT, so names from separate recordings differ.
        val name = "KFT" + simpleDateFormat.format(System.currentTimeMillis())+ ".mp4"
        val contentValues = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) }

        val mediaStoreOutput = MediaStoreOutputOptions.Builder(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(contentValues)
            .build()

        // The output goes to the shared video collection through contentResolver, with only
        // DISPLAY_NAME set by this code.
        val pendingRecording = videoCapture.output.prepareRecording(this, mediaStoreOutput)
        pendingRecording.withAudioEnabled()
        currentRecording = pendingRecording.start(mainThreadExecutor, captureListener)

        // Stops recording after TIME_RECORD; the stop leads to the Finalize event that triggers
        // playback.
        Handler(Looper.getMainLooper()).postDelayed({
            currentRecording?.stop()
            currentRecording= null
        },TIME_RECORD)
    }
    companion object{
        /**
         * Recording length in milliseconds.
         */
        private const val TIME_RECORD= 5000L
        private const val FILENAME_FORMAT= "yyyy-MM-dd-HH-mm-ss-SSS"
        /**
         * Resets the quality choice to the first supported quality of a camera.
         */
        const val DEFAULT_QUALITY_IDX = 0

    }
    /**
     * Plays a recording only if MediaStore reports a positive size for it. When playback ends, it
     * hides the video, shows the third instruction text and plays the third clip, which the
     * bindAudio chain never reaches.
     */
    internal fun showVideo(uri: Uri) {
        val fileSize = getFileSizeFromUri(uri)
        if (fileSize == null || fileSize <= 0) {
            android.util.Log.e("VideoViewerFragment", "Failed to get recorded file size, could not be played!")
            return
        }

        primaryVideoView.setMediaController(null)
        primaryVideoView.setVideoURI(uri)
        primaryVideoView.requestFocus()
        primaryVideoView.start()

        primaryVideoView.setOnCompletionListener {
            primaryVideoView.visibility = View.GONE

            instructionTextView.visibility = View.VISIBLE
            player = MediaPlayer.create(this, listAudio[2])
            instructionTextView.setText(instructionTextHelp[2])
            player!!.start()
            player!!.setOnCompletionListener{
                player!!.release()
                instructionTextView.visibility = View.GONE
            }

        }
    }

    /**
     * Returns null when the query gives no cursor. Otherwise it reads the SIZE column from the
     * first row, and use closes the cursor.
     */
    private fun getFileSizeFromUri(contentUri: Uri): Long? {
        val cursor = contentResolver.query(contentUri, null, null, null, null) ?: return null
        val sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
        cursor.moveToFirst()
        cursor.use {
            return it.getLong(sizeIndex)
        }
    }

    /**
     * Releases the audio player and stops any active recording. Pending bindAudio callbacks check
     * isDestroyed, so they do not restart audio after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.run {
            release()
            player=null
        }
        currentRecording?.stop()
    }
}
