/*
 * Shows an about screen with the app version and each mini app's version, taken from a JSON array,
 * plus a bundled licenses page in a WebView whose progress bar hides once the page finishes
 * loading. When started with the only-licence extra set to true, the version views and their
 * spacers are hidden and the JSON is never parsed.
 */
package jp.talnetix.mdp.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.BuildConfig
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityAboutAppBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import org.json.JSONArray

class AboutAppActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAboutAppBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)

        // layout
        binding = ActivityAboutAppBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // A missing extra defaults to false, so the full screen with versions is shown.
        val isOnlyLicence = intent.getBooleanExtra(onlyLicenceFlag, false)

        if (isOnlyLicence) {
            binding.headerTitle.visibility = View.GONE
            binding.txtVersionTitle.visibility = View.GONE
            binding.txtVersionTitleSpace.visibility = View.GONE
            binding.txtVersionInfo.visibility = View.GONE
            binding.txtVersionInfoSpace.visibility = View.GONE
        } else {

            // バージョン名セット
            var versionName = getString(
                R.string.AboutApp_version_format,
                getString(R.string.app_name),
                BuildConfig.VERSION_NAME
            )
            Log.d("miniAppVersion: " + DataManager.miniAppVersion)
            // DataManager.miniAppVersion must hold a JSON array string, or the JSONArray
            // constructor throws.
            val versions = JSONArray(DataManager.miniAppVersion)
            val size = versions.length()
            for (i in 0 until size) {
                val version = versions.getJSONObject(i)
                Log.d("version: $version")
                // Each entry needs "front_name" and "version" keys, since get throws if either is
                // absent.
                val app = version.get("front_name")
                val name = version.get("version")
                val miniVersion = getString(R.string.AboutApp_version_format, app, name)
                // Example: two entries give the app line, then two mini app lines, each set apart
                // by a blank line.
                versionName = versionName + "\n\n" + miniVersion
            }
            binding.txtVersionInfo.text = versionName
        }

        // ライセンス記述
        val web = binding.webView
        web.loadUrl("file:///android_asset/licenses.html")
        web.webViewClient = object : WebViewClient() {

            // ページ読込終了(準備完了)時の処理
            override fun onPageFinished(view: WebView, url: String) {
                Log.d()

                super.onPageFinished(view, url)

                // ProgressBarを非表示にする
                binding.progress.visibility = View.INVISIBLE
            }
        }

        // 戻るボタン
        binding.btnBack.setOnClickListener {
            Log.d()
            finish()
        }
    }

    companion object {
        /**
         * Intent extra key read in onCreate; callers put true under it to show only the licenses.
         */
        const val onlyLicenceFlag: String = "isOnlyLicence"
    }
}
