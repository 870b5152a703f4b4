/*
 * Shows one device image in a WebView and lets the user return it as the selection or close
 * without a result. The Keys extras drive it: isSelected picks the button label, imageUri is
 * loaded and echoed back, and app names the TargetType that sets the button color. Select sets
 * RESULT_OK with imageUri and finishes; close finishes without calling setResult.
 */
package jp.talnetix.mdp.photos

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityPhotoViewBinding
import jp.talnetix.mdp.model.ColorSetting
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.Log

/** 端末内の画像選択時の画像確認ページViewクラス */
class PhotoViewActivity : AppCompatActivity() {

    // パラメタキーの管理をEnumに集約
    enum class Keys(val raw: String) {
        IS_SELECTED("isSelected"), IMAGE_URI("imageUri"), APP("app")
    }

    private lateinit var binding: ActivityPhotoViewBinding
    /**
     * Kept when the app extra is missing or is not a TargetType name.
     */
    private var appType: TargetType = TargetType.APP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        binding = ActivityPhotoViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val isSelected = intent.getBooleanExtra(Keys.IS_SELECTED.raw, false)
        val imageUri = intent.getStringExtra(Keys.IMAGE_URI.raw)
        val app = intent.getStringExtra(Keys.APP.raw)
        try {
            // A null extra throws at !! and an unknown name throws from valueOf; both are caught,
            // leaving APP. Case is ignored, so "app" becomes APP.
            appType = TargetType.valueOf(app!!.uppercase())
        } catch (e: Exception) {
            Log.d(e.localizedMessage)
        }
        Log.d("isSelected: $isSelected, imageUri: $imageUri")

        val color = ColorSetting.primaryColor(appType)
        binding.selectButton.setTextColor(color)
        // Only the label depends on isSelected; select and deselect both return the same URI.
        val label = getString(
            if (isSelected) R.string.Photo_button_deselect
            else R.string.Photo_button_select
        )
        binding.selectButton.text = label
        binding.selectButton.setOnClickListener {
            Log.d()
            val intent = Intent().apply {
                putExtra(Keys.IMAGE_URI.raw, imageUri)
            }
            setResult(RESULT_OK, intent)
            finish()
        }

        binding.closeButton.setTextColor(color)
        binding.closeButton.setOnClickListener {
            Log.d()
            finish()
        }

        with(binding.preview) {
            settings.setBuiltInZoomControls(true)
            settings.setLoadWithOverviewMode(true)
            settings.setUseWideViewPort(true)
            // With no URI the preview stays empty, and select returns a null imageUri extra.
            if (imageUri != null) {
                loadUrl(imageUri)
            }
        }
    }
}
