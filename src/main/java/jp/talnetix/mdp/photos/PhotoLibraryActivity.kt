/*
 * Runs a photo picker screen: onCreate reads the limit, the already selected count, the session
 * key and the app id from the launching intent. It then either adds PhotoLibraryListFragment to
 * listArea or asks for photo library permission, adding the fragment from
 * onRequestPermissionsResult once every result is granted. The back button (with an empty back
 * stack) and the select button both finish with RESULT_OK, returning selectedList with the type,
 * session key and app id. Fragments open a photo view through startPhotoView and get the chosen
 * URI back through PhotoViewListener.
 */
package jp.talnetix.mdp.photos

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityPhotoLibraryBinding
import jp.talnetix.mdp.minihandler.GetImagesFromPhotoLibraryHandler
import jp.talnetix.mdp.model.ColorSetting
import jp.talnetix.mdp.model.PermissionManager
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.RequestCodeConfig

class PhotoLibraryActivity : AppCompatActivity() {
    /**
     * Assigned first in onCreate; the visibilitySelectButton setter reads it, so that property
     * must not be set before onCreate runs.
     */
    private lateinit var binding: ActivityPhotoLibraryBinding
    private var listener: PhotoViewListener? = null
    /**
     * Kept so initFragment, which may run later from the permission callback, still knows whether
     * the activity is being recreated.
     */
    private var savedInstanceState: Bundle? = null
    private var limit = 0
    private var selected = 0
    /**
     * Stays APP when the app id extra is missing or names no TargetType constant.
     */
    private var appType = TargetType.APP

    var visibilitySelectButton = false
        set(value) {
            binding.selectButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
            field = value
        }

    /**
     * Sent back as the result by both buttons; nothing in this class adds to it.
     */
    var selectedList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        binding = ActivityPhotoLibraryBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        this.savedInstanceState = savedInstanceState

        // Both counts default to 0 when the extra is absent and are handed to the list fragment.
        limit = intent.getIntExtra(GetImagesFromPhotoLibraryHandler.Keys.LIMIT.raw, 0)
        selected = intent.getIntExtra(GetImagesFromPhotoLibraryHandler.Keys.SELECTED.raw, 0)
        val sessionKey = intent.getStringExtra(GetImagesFromPhotoLibraryHandler.Keys.SESSION_KEY.raw) ?: ""
        val appId = intent.getStringExtra(GetImagesFromPhotoLibraryHandler.Keys.APP.raw)
        intent.getStringExtra(GetImagesFromPhotoLibraryHandler.Keys.TYPE.raw)
        try {
            // A missing app id throws on !! and an unknown name throws in valueOf; both are caught
            // and logged, so appType keeps its default. For example "app" becomes APP.
            appType = TargetType.valueOf(appId!!.uppercase())
        } catch (e: Exception) {
            Log.d(e.localizedMessage)
        }

        if (PermissionManager.hasPhotoLibraryPermissions(applicationContext)) {
            // 写真ライブラリへのアクセス権限があるのでそのまま開く
            initFragment()
        } else {
            // 権限付与ダイアログの表示
            PermissionManager.grantPhotoLibraryPermissions(this)
        }

        // 戻るボタン
        val backDrawable = ColorSetting.setPrimaryColor(appType, R.drawable.ic_back_icon)
        binding.backButton.setImageDrawable(backDrawable)
        binding.backButton.setOnClickListener {
            Log.d()
            // An empty back stack means the list is showing, so the screen returns its result;
            // otherwise a detail fragment is on top and is popped instead.
            if (supportFragmentManager.backStackEntryCount == 0) {
                // リストならば前画面へ戻る
                // Intentに選択画像、セッションキー、アプリIDを格納
                val intent = Intent()
                intent.putExtra(GetImagesFromPhotoLibraryHandler.Keys.TYPE.raw, "jpeg")
                // Intent has no ArrayList overload of putExtra, so the list goes in as a
                // Serializable extra.
                intent.putExtra("imageUri", selectedList)
                intent.putExtra(GetImagesFromPhotoLibraryHandler.Keys.SESSION_KEY.raw, sessionKey)
                intent.putExtra(GetImagesFromPhotoLibraryHandler.Keys.APP.raw, appId)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // 詳細ならば一覧へ戻る
                supportFragmentManager.popBackStack()
                // The select button is hidden whenever the screen falls back to the list.
                visibilitySelectButton = false // 非表示に設定
            }
        }

        // 選択ボタン
        val btnDrawable = ColorSetting.setPrimaryColor(appType, R.drawable.btn_round_common)
        binding.selectButton.background = btnDrawable
        binding.selectButton.setOnClickListener {
            Log.d("selectedList: " + selectedList.size)
            // Intentに選択画像、セッションキー、アプリIDを格納
            val intent = Intent()
            intent.putExtra(GetImagesFromPhotoLibraryHandler.Keys.TYPE.raw, "jpeg")
            intent.putExtra("imageUri", selectedList)
            intent.putExtra(GetImagesFromPhotoLibraryHandler.Keys.SESSION_KEY.raw, sessionKey)
            intent.putExtra(GetImagesFromPhotoLibraryHandler.Keys.APP.raw, appId)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d()

        if (requestCode == RequestCodeConfig.requestPermission) {
            // Starts true, so an empty grantResults array also counts as granted and adds the
            // fragment.
            var allGranted = true
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission to use has been granted.")
                } else {
                    Log.d("$grantResult refused to be used.")
                    allGranted = false
                }
            }

            if (allGranted) {
                // ユーザーに許可されたのでアクセス用メゾットを実行する。
                Log.d("Permission granted!")
                initFragment()
            } else {
                Log.d("Permission denied...")
                // On any denial the fragment is not added; the dialog offers to open this app's
                // system settings page instead.
                AlertDialog.Builder(this)
                    .setMessage(R.string.PhotoLibraryList_guide_setting_message)
                    .setPositiveButton(R.string.Dialog_button_ok) { _, _ ->
                        // OSの設定アプリへ逃がします。
                        Log.d("go to os settings")
                        val uriString = "package:$packageName"
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(uriString)
                            )
                        )
                    }
                    .setNegativeButton(R.string.Dialog_button_cancel) { _, _ ->
                        // 「キャンセル」の場合は何もしない。
                        Log.d("cancel")
                    }
                    .show()
            }
        }
    }

    private fun initFragment() {
        Log.d()
        // Null only on first creation; after recreation FragmentManager restores the fragment
        // itself, so the transaction is skipped. commitNow applies the change synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.listArea,
                    PhotoLibraryListFragment.newInstance(limit, selected, appType)
                )
                .commitNow()
        }
    }

    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    private val startPhotoViewResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        // Cancelled or other result codes only log; a null result also lands here.
        if (result?.resultCode == RESULT_OK) {
            Log.d()
            // If the returned intent has no IMAGE_URI extra, the listener is not called.
            result.data?.getStringExtra(PhotoViewActivity.Keys.IMAGE_URI.raw)?.also { uri ->
                Log.d()
                listener?.onSelect(uri)
            }
        } else {
            Log.d()
        }
    }

    fun startPhotoView(intent: Intent, listener: PhotoViewListener) {
        Log.d()
        // Replaces any earlier listener, so only the caller of the latest launch receives the URI.
        this.listener = listener
        startPhotoViewResult.launch(intent)
    }

    interface PhotoViewListener {
        fun onSelect(mediaUri: String)
    }

    companion object {
        private const val JPG_TYPE = "image/jpg"
    }
}
