/*
 * Hosts a full-screen WebView that shows the mini-app server's pages and connects them to native
 * features: runtime permissions, BLE measurement receivers, file picking, a sign-in prompt and two
 * hidden debug buttons. onCreate inflates the views, configures the WebView and its clients,
 * prepares the console log list and loads a start URL, then checks the launch intent for push or
 * alarm data. Pending URLs travel through DataManager.openUrl and DataManager.openUrlPush;
 * loadWebView consumes openUrl by nulling it, so a later call falls back to the default page. Each
 * onResume starts a background version check that may clear the cache and reload, and starts BLE
 * waiting if permitted.
 */
package jp.talnetix.mdp.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.talratec.ble.BleAccessSupport
import jp.co.talratec.ble.device.BleDevice
import jp.talnetix.mdp.BuildConfig
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityHomeBinding
import jp.talnetix.mdp.fragment.AlertFragment
import jp.talnetix.mdp.fragment.IAlertDialog
import jp.talnetix.mdp.fragment.LocationDescriptionFragment
import jp.talnetix.mdp.minihandler.MiniAppHandler
import jp.talnetix.mdp.minihandler.SetAlarmsHandler
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkConfig
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.PermissionManager
import jp.talnetix.mdp.model.devicelinkage.BloodGlucoseReceiver
import jp.talnetix.mdp.model.devicelinkage.BloodPressureReceiver
import jp.talnetix.mdp.model.devicelinkage.BodyTemperatureReceiver
import jp.talnetix.mdp.model.devicelinkage.BodyWeightScaleReceiver
import jp.talnetix.mdp.model.googlefit.FitActionRequestCode
import jp.talnetix.mdp.model.googlefit.GoogleFitHelper
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.NotificationAction
import jp.talnetix.mdp.util.RequestCodeConfig
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeActivity : BaseActivity(), LocationDescriptionFragment.DialogListener {

    private lateinit var binding: ActivityHomeBinding
    /**
     * Taps on the hidden console button counted inside one 10-second window; cleared by
     * consoleRunnable or when maxCount is reached.
     */
    private var tapCount: Int = 0
    /**
     * True while the 10-second reset runnable is pending, so only one reset is posted per window.
     */
    private var isWaiting: Boolean = false
    /**
     * Whether the location explanation dialog was shown; stored by onCloseDialog and passed on to
     * miniAppHandler after the location permission result.
     */
    private var wasDisplayedLocationDescription: Boolean = false
    /**
     * Guards showGoogleOAuthScreen against stacking dialogs; only the dialog's two buttons clear
     * it.
     */
    private var isShowingOAuthGuid = false

    /**
     * Backing list shared with arrayAdapter; onConsoleMessage keeps it at no more than 100
     * entries.
     */
    private val logDataList = ArrayList<String>()
    var logListView: ListView? = null
    var arrayAdapter: ArrayAdapter<String>? = null
    /**
     * Read by initConsoleLog to show or hide the log area; flipped by the console dialog.
     */
    var consoleLogHidden = true
    /**
     * Number of taps needed on the hidden console button to open the console dialog.
     */
    private var maxCount = 10
    /**
     * Set in initWebView by MiniAppHandler.bind; null before that, so every use goes through a
     * safe call.
     */
    var miniAppHandler: MiniAppHandler? = null

    /**
     * Notified only when every BLE permission is granted; nothing reports a refusal to it.
     */
    var permissionResultHandler: PermissionResultHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        // The binding must exist before setBinding and initWebView touch its views.
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setBinding()
        // Clients and miniAppHandler are attached before the first load so the first page already
        // gets permission, console and link handling.
        initWebView()
        initConsoleLog()
        loadWebView()

        // handle a notification data
        val pushStatus = checkNotifyData(this.intent)
        if (pushStatus == NotificationAction.URL_OPEN && DataManager.openUrlPush != null) {
            val alertFragment = AlertFragment()
            val ok = object : IAlertDialog {
                override fun onOK() {
                    // The pending push URL is cleared before loading so it is opened once only.
                    val urlString = DataManager.openUrlPush
                    DataManager.openUrlPush = null
                    Log.d("url: $urlString")
                    // open url
                    urlString?.let {
                        binding.miniView.loadUrl(it)
                    }
                }
                override fun onCancel() {
                    Log.d()
                }
            }
            alertFragment.delegate = ok
            alertFragment.show(supportFragmentManager, "alert")
        } else {
            // checkAlarmData stores an accepted deep link in DataManager.openUrl; the first
            // loadWebView ran before that, so this second call loads the alarm link and clears it.
            val alarmStatus = checkAlarmData(this.intent)
            if (alarmStatus == NotificationAction.URL_OPEN) {
                loadWebView()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d("requestCode: $requestCode")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            RequestCodeConfig.requestPermission -> {
                // Stays true only if every entry is granted; an empty grantResults array also
                // leaves it true.
                var allowFlag = true
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permission to use $result has been granted.")
                    } else {
                        Log.d("$result refused to be used.")
                        allowFlag = false
                    }
                }
                if (allowFlag) {
                    // ok to use Location permission
                    Log.d("Permission granted!")
                } else {
                    Log.d("Permission denied...")
                    // no to use Location permission
                    AlertDialog.Builder(this)
                        .setMessage(R.string.Home_location_setting_message)
                        .setPositiveButton(R.string.Dialog_button_ok) { _, _ ->
                            Log.d("go to os settings")
                            // A "package:<this app>" URI opens this app's own detail page in
                            // system settings.
                            val packageName = "package:" + this.packageName
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(packageName)
                            )
                            this.startActivity(intent)
                        }
                        .setNegativeButton(R.string.Dialog_button_cancel) { _, _ ->
                            Log.d("cancel")
                        }
                        .show()
                }
                // Reported whichever way the request went, even while the settings dialog is still
                // open.
                miniAppHandler?.onCloseLocationDescriptionDialog(wasDisplayedLocationDescription)
            }
            BleAccessSupport.REQUEST_CODE -> {
                var allowFlag = true
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permission to use $result has been granted.")
                    } else {
                        Log.d("$result refused to be used.")
                        allowFlag = false
                    }
                }
                if (allowFlag) {
                    // ok to use BLE permission
                    Log.d("Permission granted!")
                    // Only success is forwarded; on refusal the user is sent towards settings
                    // instead.
                    permissionResultHandler?.onSuccess()
                } else {
                    Log.d("Permission denied...")
                    // no to use BLE permission
                    AlertDialog.Builder(this)
                        .setMessage("Bluetooth利用に必要な権限が許可されていません。\n設定を見直してください。")
                        .setPositiveButton(R.string.Dialog_button_ok) { _, _ ->
                            Log.d("go to os settings")
                            val packageName = "package:" + this.packageName
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(packageName)
                            )
                            this.startActivity(intent)
                        }
                        .setNegativeButton(R.string.Dialog_button_cancel) { _, _ ->
                            Log.d("cancel")
                        }
                        .show()
                }
            }
            else -> {
                Log.d()
            }
        }
    }

    /**
     * Sets up two invisible debug buttons: holding one for 10 seconds offers a reset, tapping the
     * other 10 times within 10 seconds offers the console toggle.
     */
    private fun setBinding() {
        Log.d()
        val resetRunnable = Runnable {
            Log.d("display dialog")
            showResetDialog()
        }
        binding.resetButton.visibility = View.GONE
        binding.resetButton.setBackgroundColor(this.resources.getColor(R.color.primary, null))
        binding.resetButton.alpha = 0.0f
        // Returning true consumes every touch event, so performClick is called by hand; the reset
        // runs only if ACTION_UP does not arrive within 10 seconds to remove it.
        binding.resetButton.setOnTouchListener { view, motionEvent ->
            view.performClick()
            when(motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d("button(ACTION_DOWN)")
                    // The button becomes visible only while pressed, as feedback for the hold.
                    binding.resetButton.alpha = 1.0f
                    val watchDelay: Long = 10000
                    binding.resetButton.handler.postDelayed(resetRunnable, watchDelay)
                }
                MotionEvent.ACTION_UP -> {
                    Log.d("button(ACTION_UP)")
                    binding.resetButton.alpha = 0.0f
                    binding.resetButton.handler.removeCallbacks(resetRunnable)
                }
                else -> {
                    Log.d("button(${motionEvent.action})")
                }
            }
            return@setOnTouchListener true
        }

        val consoleRunnable = Runnable {
            Log.d("reset console counter")
            tapCount = 0
            isWaiting = false
        }
        binding.consoleButton.visibility = View.GONE
        binding.consoleButton.setBackgroundColor(this.resources.getColor(R.color.primary, null))
        binding.consoleButton.alpha = 0.0f
        // Example: tap 1 at 0 s posts the reset for 10 s; taps 2 to 9 only flash; tap 10 at 6 s
        // shows the dialog and removes the pending reset. With only 7 taps by 10 s, the count
        // returns to 0.
        binding.consoleButton.setOnClickListener {
            Log.d()
            tapCount += 1
            if (tapCount >= maxCount) {
                Log.d("display dialog")
                showConsoleDialog()
                tapCount = 0
                isWaiting = false
                binding.consoleButton.handler.removeCallbacks(consoleRunnable)
                return@setOnClickListener
            }
            binding.consoleButton.alpha = 1.0f
            // Flashes the button for 100 ms on each tap that does not open the dialog.
            binding.consoleButton.handler.postDelayed({
                binding.consoleButton.alpha = 0.0f
            }, 100)
            if (!isWaiting) {
                isWaiting = true
                val watchDelay: Long = 10000 // 10 * 1000
                binding.consoleButton.handler.postDelayed(consoleRunnable, watchDelay)
            }
        }
    }

    /**
     * Confirming drops the stored key, clears the WebView cache, opens LoginActivity and finishes
     * this activity.
     */
    private fun showResetDialog() {
        Log.d()
        val message = getString(R.string.Debug_message_reset)
        val ok = getString(R.string.Dialog_button_ok)
        val cancel = getString(R.string.Dialog_button_cancel)
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(ok) { _, _ ->
                DataManager.authorizedKey = null
                // Posted so the cache is cleared on the WebView's own thread.
                binding.miniView.post {
                    binding.miniView.clearCache(true)
                }
                val intent = Intent(this, LoginActivity::class.java)
                this.startActivity(intent)
                this.finish()
            }
            .setNegativeButton(cancel) { _, _ ->
                // nothing
            }
            .show()
    }

    private fun showConsoleDialog() {
        Log.d()
        // The label names the state OK will switch to: while the log is hidden, the "on" text is
        // shown.
        val toggle = if (consoleLogHidden) {
            getString(R.string.Debug_console_on)
        } else {
            getString(R.string.Debug_console_off)
        }
        val message = getString(R.string.Debug_message_console_log, toggle)
        val ok = getString(R.string.Dialog_button_ok)
        val cancel = getString(R.string.Dialog_button_cancel)
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(ok) { _, _ ->
                // reverse the flag
                consoleLogHidden = !consoleLogHidden
                // Re-running it applies the new visibility and rebinds an adapter over the same
                // list, so logged lines are kept.
                initConsoleLog()
            }
            .setNegativeButton(cancel) { _, _ ->
                // nothing
            }
            .show()
    }

    /**
     * need to check location permission
     */
    fun showLocationDescriptionDialog() {
        // With permission already held, onCloseDialog(false) reports straight to miniAppHandler.
        // Otherwise the explanation fragment is offered; if showIfNeed returns false it was not
        // shown, so the flow continues at once and requests the permission. When it is shown, this
        // method does not call onCloseDialog itself.
        Log.d()
        val context = applicationContext
        val hasLocationPermission = PermissionManager.hasLocationPermissions(context)
        if (hasLocationPermission) {
            // already granted permission
            this.onCloseDialog(false)
        } else {
            // need to get permission -> show dialog
            val dialog = LocationDescriptionFragment()
            val result = dialog.showIfNeed(supportFragmentManager, "locationDescription")
            if (!result) {
                this.onCloseDialog(result)
            }
        }
    }

    /**
     * Records whether the explanation was shown, then either reports to miniAppHandler now or asks
     * for the permission, leaving the report to the RequestCodeConfig.requestPermission branch of
     * onRequestPermissionsResult, which reads the stored flag.
     */
    override fun onCloseDialog(wasDisplayed: Boolean) {
        Log.d()
        this.wasDisplayedLocationDescription = wasDisplayed
        val context = applicationContext
        val hasLocationPermission = PermissionManager.hasLocationPermissions(context)
        if (hasLocationPermission) {
            // already granted permission
            miniAppHandler?.onCloseLocationDescriptionDialog(wasDisplayed)
        } else {
            // need to get permission -> start granting
            PermissionManager.grantLocationPermissions(this)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d()
    }

    override fun onResume() {
        super.onResume()
        Log.d()
        // Each resume launches a fresh version check on the Default dispatcher, off the main
        // thread.
        CoroutineScope(Dispatchers.Default).launch {
            this@HomeActivity.clearCacheIfNeed()
        }
        val context = this
        // BLE waiting starts only when permissions are already held; nothing is requested from
        // here.
        if (BleAccessSupport.isPermissions(context)) {
            BleDevice.waitForConnection(
                context,
                0,
                BloodGlucoseReceiver(),
                BloodGlucoseReceiver(),
                BloodPressureReceiver(),
                BodyTemperatureReceiver(),
                BodyWeightScaleReceiver()
            )
        } else {
            Log.d("not permitted bluetooth le")
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d()
    }

    override fun onStop() {
        super.onStop()
        Log.d()
    }

    private fun initWebView() {
        Log.d()
        binding.miniView.settings.javaScriptEnabled = true
        binding.miniView.settings.domStorageEnabled = true
        binding.miniView.settings.mediaPlaybackRequiresUserGesture = false
        binding.miniView.settings.setGeolocationEnabled(true)
        // A fixed 100 keeps page text from following the system font scale.
        binding.miniView.settings.textZoom = 100
        binding.miniView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                Log.d()
                // Only the mini-app server's pages get the camera and microphone they ask for.
                if (request != null && isMiniServerUrl(request.origin.toString())) request.grant(request.resources) else request?.deny()
            }
            // Each message is logged, appended and the list scrolled to the last row; at 101
            // entries index 0 is dropped, leaving 100. Returning true marks the message as
            // handled.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.let { message ->
                    val log: String = message.message() ?: "null"
                    Log.d(log)
                    logDataList.add(log)
                    if (logDataList.size > 100) {
                        logDataList.removeAt(0)
                    }
                    arrayAdapter?.notifyDataSetChanged()
                    logListView?.setSelection(logDataList.size - 1)
                }
                return true
            }
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                Log.d()
                // Grants location to the asking origin without a prompt; passing false for retain
                // means the grant is not remembered.
                callback?.invoke(origin, true, false)
            }
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                Log.d()
                // Returning true tells the WebView that filePathCallback is handled by
                // miniAppHandler.
                miniAppHandler?.startFileChooserActivity(filePathCallback, fileChooserParams)
                return true
            }
        }
        binding.miniView.webViewClient = object : WebViewClient() {
            // Uses substring matching: a URL containing any flickOffKeyword, or none of
            // miniServerSubUrls, goes to an external app and true stops the WebView. Example: a
            // URL holding a sub URL and no keyword returns false and loads in place.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val urlString = request?.url?.toString()
                Log.d(urlString ?: "null")
                if (urlString == null) {
                    return false
                }
                val exceptionRules = NetworkConfig.flickOffKeyword.filter { urlString.contains(it) }
                Log.d("flickOffKeyword: $exceptionRules")
                val inUrls = NetworkConfig.miniServerSubUrls.filter { urlString.contains(it) }
                if (exceptionRules.isNotEmpty() || inUrls.isEmpty()) {
                    try {
                        // If no app can handle the URL, an alert is shown instead.
                        view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
                    } catch (e: ActivityNotFoundException) {
                        Log.d()
                        AlertDialog.Builder(this@HomeActivity)
                            .setMessage(R.string.Home_error_browser_app)
                            .setPositiveButton(R.string.Dialog_button_close) { _, _ ->
                                // Close Button
                            }
                            .show()
                    }
                    return true
                }
                return false
            }
        }
        // Bound after both clients are set, on the same WebView.
        miniAppHandler = MiniAppHandler.bind(binding.miniView, this)
    }

    private fun loadWebView() {
        Log.d()
        // Chooses the start URL: the bundled test page when the build flag is on and no deep link
        // waits; otherwise a pending openUrl, else miniServerUrl with miniAppPath appended
        // directly, else miniServerUrl alone.
        val miniAppPath = DataManager.miniAppPath
        var validDeepLink = DataManager.openUrl
        if (BuildConfig.USE_MINI_IF_TEST && validDeepLink == null) {
            // Test環境ではミニアプリ開発中のものを表示する場合がある
            binding.miniView.post {
                binding.miniView.loadUrl("file:///android_asset/index.html")
            }
        } else {
            // if local push and deep link
            // if remote push and possible to open
            if (validDeepLink != null) {
                // Consumed here, so a later call from clearCacheIfNeed loads the default page
                // instead.
                DataManager.openUrl = null
            } else {
                if (miniAppPath.isNotEmpty()) {
                    validDeepLink = NetworkConfig.miniServerUrl + miniAppPath
                } else {
                    validDeepLink = NetworkConfig.miniServerUrl
                }
            }
            Log.d("url: $validDeepLink")
            // open url
            if (!validDeepLink.isNullOrEmpty()) {
                // Posted because clearCacheIfNeed calls this from a background thread; the load
                // runs on the WebView's thread.
                binding.miniView.post {
                    binding.miniView.loadUrl(validDeepLink)
                }
            }
        }
    }

    /**
     * checkMiniAppVersion runs on the coroutine's background thread and the continuation resumes
     * at once with its result. On success, cache clearing and loadWebView's load are both posted
     * to the WebView, in that order, so the reload follows the cleared cache.
     */
    private suspend fun clearCacheIfNeed() {
        Log.d()
        val result = suspendCoroutine<NetworkManager.Result> { continuation ->
            continuation.resume(NetworkManager.checkMiniAppVersion())
        }
        if (result.isSuccess) {
            // version up
            Log.d("clear WebView cache")
            binding.miniView.post {
                binding.miniView.clearCache(true)
            }
            this.loadWebView()
        }
    }

    /**
     * Safe to call again: it only sets visibility and rebinds a new adapter over logDataList.
     */
    private fun initConsoleLog() {
        Log.d()
        if (consoleLogHidden) {
            binding.consoleLogArea.visibility = View.GONE
        } else {
            binding.consoleLogArea.visibility = View.VISIBLE
        }
        logListView = binding.lvConsoleLog
        arrayAdapter = ArrayAdapter(this, R.layout.console_log_cell, logDataList)
        logListView?.adapter = arrayAdapter
    }

    // デバイスのBackキー押下を無効化
    override fun onBackPressed() {
        Log.d("No Operation")
    }

    /**
     * Needs the "KeyHasPushNotificationKey" extra to be present (its value is not read) and
     * "KeyAction" equal to URL_OPEN.raw; anything else gives NONE.
     */
    private fun checkNotifyData(intent: Intent): NotificationAction {
        Log.d()
        if (intent.hasExtra("KeyHasPushNotificationKey")) {
            Log.d("Launch from Push Notification")
            val notifyAction = intent.getStringExtra("KeyAction")
            notifyAction?.let { action ->
                Log.d(action)
                if (action == NotificationAction.URL_OPEN.raw) {
                    return NotificationAction.URL_OPEN
                }
            }
        }
        return NotificationAction.NONE
    }

    /**
     * Only deep links that pass isMiniServerUrl are stored in DataManager.openUrl; other links are
     * ignored and give NONE.
     */
    private fun checkAlarmData(intent: Intent): NotificationAction {
        Log.d()
        if (intent.hasExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw)) {
            val deepLink = intent.getStringExtra(SetAlarmsHandler.Keys.DEEP_LINK.raw)
            Log.d("exist alarm data: $deepLink")
            if (deepLink != null && isMiniServerUrl(deepLink)) {
                DataManager.openUrl = deepLink
                return NotificationAction.URL_OPEN
            }
        }
        return NotificationAction.NONE
    }

    private fun isMiniServerUrl(urlString: String): Boolean {
        val target = Uri.parse(urlString)
        val base = Uri.parse(NetworkConfig.miniServerUrl.toString())
        val scheme = target.scheme ?: return false
        val host = target.host ?: return false
        return scheme.equals(base.scheme, ignoreCase = true) &&
            host.equals(base.host, ignoreCase = true) &&
            target.port == base.port
    }

    /**
     * Restarts this activity with a new instance and no transition animation.
     */
    fun reloadActivity() {
        Log.d()
        val intent = Intent(this, HomeActivity::class.java)
        this.startActivity(intent)
        this.finish()
        this@HomeActivity.overridePendingTransition(0, 0)
    }

    /**
     * Appends to the list the console view shows; it appears the next time the adapter refreshes.
     */
    fun addConsoleLog(message: String) {
        Log.d(message)
        logDataList.add(message)
    }

    /**
     * this method start oauth page
     */
    fun showGoogleOAuthScreen() {
        // Shows a full-screen custom dialog: OK starts fit sign-in with READ_DATA, Cancel sets
        // DataManager.neverDontShowGoogleOAuthScreen; both clear the guard and dismiss.
        if (isShowingOAuthGuid) return

        isShowingOAuthGuid = true
        val customView = layoutInflater.inflate(R.layout.alert_google_oauth, null)

        val btnOk = customView.findViewById<TextView>(R.id.btnOK)
        val btnCancel = customView.findViewById<Button>(R.id.btnCancel)

        val alertDialog = android.app.AlertDialog.Builder(
            this,
            android.R.style.Theme_Material_Light_NoActionBar_Fullscreen
        ).setView(customView)
            .create()

        btnOk.setOnClickListener {
            GoogleFitHelper.fitSignIn(this, FitActionRequestCode.READ_DATA)
            isShowingOAuthGuid = false
            alertDialog.dismiss()
        }
        btnCancel.setOnClickListener {
            DataManager.neverDontShowGoogleOAuthScreen = true
            isShowingOAuthGuid = false
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Gives callers the WebView hosted by this activity.
     */
    fun getWebView(): WebView {
        Log.d()
        return binding.miniView
    }

    // MARK: - Permission Result Callback -

    interface PermissionResultHandler {
        /**
         * passed to permission
         */
        fun onSuccess()
    }

}
