/*
 * Bridges a mini app running in a WebView and the native HomeActivity. JavaScript posts JSON
 * messages to postMessage. Each top-level key is sent to a singleton RequestHandler, which may
 * call back into this class to open native screens. Those screens are started through
 * activity-result launchers registered when the object is built, and each result is passed to the
 * matching handler so it can reply to the page. The companion builds the window.* JavaScript calls
 * the handlers use for replies, and bind creates the instance, exposes it to JavaScript and gives
 * it to UpdateHealthDataHandler.
 */
package jp.talnetix.mdp.minihandler

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import jp.talnetix.mdp.activity.AboutAppActivity
import jp.talnetix.mdp.activity.CameraActivity
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.activity.QrCodeScannerFacilityActivity
import jp.talnetix.mdp.activity.QrCodeScannerMedicineActivity
import jp.talnetix.mdp.activity.QrCodeScannerSkpActivity
import jp.talnetix.mdp.activity.QrCodeScannerTM2657Activity
import jp.talnetix.mdp.activity.RegistrationMethodActivity
import jp.talnetix.mdp.activity.VideoCallTestActivity
import jp.talnetix.mdp.medicalbook.MedicalBookActivity
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.photos.PhotoLibraryActivity
import jp.talnetix.mdp.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * Several property initializers below call registerForActivityResult on homeActivity. The androidx
 * library throws if that happens after the activity has reached STARTED, so an instance must be
 * built early in the activity's lifecycle.
 */
class MiniAppHandler (private val webView: WebView, private val homeActivity: HomeActivity) {

    /**
     * Exposes the host as a plain AppCompatActivity for callers that need only activity features;
     * it is always the same object as homeActivity.
     */
    val activity: AppCompatActivity
        get() {
            return homeActivity
        }

    /**
     * Reads the WebView from homeActivity on each call instead of returning the webView passed to
     * the constructor.
     */
    fun getWebView(): WebView {
        return homeActivity.getWebView()
    }

    /**
     * The JavaScript-side names. Request and Notify are used as interface names in bind, and the
     * others as the window functions called by the create* methods.
     */
    private enum class Name(val value:String){
        Multi("multi"),
        MultiForPcp("multiForPCP"),
        Notify("notify"),
        Request("request"),
        Response("response"),
        ResponseForPcp("responseForPCP")
    }

    /**
     * Maps each top-level message key to the singleton that handles it. A key missing from this
     * map is logged and ignored by postMessage, and adding a feature means adding its key here.
     */
    private val handlers: Map<String, RequestHandler> = mapOf(
        "displayAppInformation" to DisplayAppInformationHandler.getInstance(),
        "displayRegistrationMethod" to DisplayRegistrationMethodHandler.getInstance(),
        "displayLicenseInformation" to DisplayLicenseInformationHandler.getInstance(),
        "getAppId" to GetAppIdHandler.getInstance(),
        "getApplicationCode" to GetApplicationCodeHandler.getInstance(),
        "getApplicationId" to GetApplicationIdHandler.getInstance(),
        "getApplicationVersion" to GetApplicationVersionHandler.getInstance(),
        "getAuthorizedKey" to GetAuthorizedKeyHandler.getInstance(),
        "getPatientAlias" to GetPatientAliasHandler.getInstance(),
        "getPinCode" to GetPinCodeHandler.getInstance(),
        "logout" to LogoutHandler.getInstance(),
        "setAuthorizedKey" to SetAuthorizedKeyHandler.getInstance(),
        "setPatientAlias" to SetPatientAliasHandler.getInstance(),
        "updateIconBadge" to UpdateIconBadgeHandler.getInstance(),
        "addPrescriptionDetailInfo" to AddPrescriptionDetailInfoHandler.getInstance(),
        "displayMedicineBook" to DisplayMedicineBookHandler.getInstance(),
        "setPersonInfo" to SetPersonInfoHandler.getInstance(),
        "getQrCodeForFacility" to GetQrCodeForFacilityHandler.getInstance(),
        "getQrCodeForMedicine" to GetQrCodeForMedicineHandler.getInstance(),
        "getQrCodeForSKP" to GetQrCodeForSkpHandler.getInstance(),
        "getQrCodeForTM2657" to GetQrCodeForTM2657Handler.getInstance(),
        "getApiResponse" to GetApiResponseHandler.getInstance(),
        "saveJahis" to SaveJahisHandler.getInstance(),
        "setApiResponse" to SetApiResponseHandler.getInstance(),
        "callPhone" to CallPhoneHandler.getInstance(),
        "displayLocationDescription" to DisplayLocationDescriptionHandler.getInstance(),
        "getBloodGlucoseGuide" to GetBloodGlucoseGuideHandler.getInstance(),
        "getSupportedDevices" to GetSupportedDevicesHandler.getInstance(),
        "requestBlePairing" to RequestBlePairingHandler.getInstance(),
        "requestPermission" to PermissionHandler.getInstance(),
        "setBloodGlucoseGuide" to SetBloodGlucoseGuideHandler.getInstance(),
        "getImagesFromCamera" to GetImagesFromCameraHandler.getInstance(),
        "getImagesFromCameraForPCP" to GetImagesFromCameraForPcpHandler.getInstance(),
        "getImagesFromPhotoLibrary" to GetImagesFromPhotoLibraryHandler.getInstance(),
        "getImagesFromPhotoLibraryForPCP" to GetImagesFromPhotoLibraryForPcpHandler.getInstance(),
        "uploadPhotos" to UploadPhotosHandler.getInstance(),
        "uploadPhotosForPCP" to UploadPhotosForPcpHandler.getInstance(),
        "addAlarm" to AddAlarmHandler.getInstance(),
        "deleteAlarm" to DeleteAlarmHandler.getInstance(),
        "getAlarms" to GetAlarmsHandler.getInstance(),
        "setAlarms" to SetAlarmsHandler.getInstance(),
        "getHealthData" to GetHealthDataHandler.getInstance()
    )

    /**
     * Logs natively and also passes the message to homeActivity's console log; postMessage uses
     * this to report parse or handler failures.
     */
    fun addConsoleLog(message: String) {
        Log.d()
        homeActivity.addConsoleLog(message)
    }

    /**
     * Called when the location description dialog closes; wasDisplayed is passed on so the handler
     * can tell the page whether the dialog was actually shown.
     */
    fun onCloseLocationDescriptionDialog (wasDisplayed: Boolean) {
        Log.d()
        DisplayLocationDescriptionHandler.getInstance().notifyDisplayLocationDescription(webView, wasDisplayed)
    }

    fun showLocationDescriptionDialog() {
        Log.d()
        homeActivity.showLocationDescriptionDialog()
    }

    /**
     * The isOnlyLicence extra lets one AboutAppActivity serve both the app information and the
     * license-only requests; it defaults to the full screen.
     */
    fun startAboutAppActivity(isOnlyLicence: Boolean = false) {
        Log.d()
        homeActivity.startActivity(Intent(homeActivity, AboutAppActivity::class.java).apply {
            putExtra("isOnlyLicence", isOnlyLicence)
        })
    }

    /**
     * HomeActivity is started without finishing the current one, unlike the login and registration
     * transitions below.
     */
    fun startHomeActivity() {
        Log.d()
        homeActivity.startActivity(Intent(homeActivity, HomeActivity::class.java))
    }

    /**
     * Finishing homeActivity after starting login removes the mini app screen from the back stack.
     */
    fun startLoginActivity() {
        Log.d()
        homeActivity.startActivity(Intent(homeActivity, LoginActivity::class.java))
        homeActivity.finish()
    }

    /**
     * The alias travels under the key defined by DisplayMedicineBookHandler, so
     * MedicalBookActivity must read the same key.
     */
    fun startMedicalBook(patientAlias: String) {
        Log.d()
        homeActivity.startActivity(Intent(homeActivity, MedicalBookActivity::class.java).apply {
            putExtra(DisplayMedicineBookHandler.Keys.CURRENT_PATIENT_ALIAS.value, patientAlias)
        })
    }

    /**
     * Like startLoginActivity, this replaces the home screen rather than stacking on top of it.
     */
    fun startRegistrationMethodActivity() {
        Log.d()
        homeActivity.startActivity(
            Intent(
                homeActivity,
                RegistrationMethodActivity::class.java
            )
        )
        homeActivity.finish()
    }

    /**
     * Reachable from JavaScript under both names registered in bind. WebView calls it on its own
     * background thread, not the UI thread, so handlers must switch threads for UI work.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        // A single message can carry several requests. For example,
        // {"hash":"x","getAppId":{},"logout":{}} runs GetAppIdHandler and then LogoutHandler and
        // ignores hash.
        Log.d("message:" + message)
        try {
            val json = JSONObject(message)
            val keys = json.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                Log.d("key:" + key)
                // hash is part of the envelope, not a request, so it never reaches a handler.
                if (key == "hash") {
                    continue
                }

                // An unknown key gives null here, and the loop then only logs it.
                val handler = handlers[key]
                // A handler gets null when the key's value is not a JSON object. PermissionHandler
                // alone also accepts an array: the array is used as both names and values, so
                // ["camera","location"] becomes {"camera":"camera","location":"location"}. If
                // reading that array also fails, the exception escapes to the outer catch.
                var value: JSONObject?=null; try {value = json.getJSONObject(key)}
                catch(jsonException:JSONException){if(handler is PermissionHandler) value = json.getJSONArray(key).toJSONObject(json.getJSONArray(key))}
                catch(e:Exception){Log.d("no value")}
                Log.d("key: " + key + ", value: " + value)
                // Handlers run one after another in this loop. An exception from one ends
                // processing of the remaining keys in the same message.
                if (handler != null) {handler.execute(webView, value, this)}
            }

        } catch (e: Exception) {
            // Any failure, including malformed JSON, is reported to the page's console log through
            // addConsoleLog.
            addConsoleLog(e.javaClass.name + ": " + (e.localizedMessage ?: "no message"))
            e.printStackTrace()

            // The health-data semaphore is released whatever key was being handled when the
            // exception occurred.
            GetHealthDataHandler.getInstance().releaseSemaphore()
        }
    }

    /// カメラで撮影した画像を受け取る
    private val startCameraForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        // A cancelled or failed camera session sends nothing to the page; neither sendImage nor
        // didFinishCamera is called.
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                // type, session and app are the extras startCameraActivity put in; CameraActivity
                // is expected to return them so the reply reaches the right session.
                val type = data.getStringExtra(GetImagesFromCameraHandler.Keys.TYPE.raw) ?: ""
                val session = data.getStringExtra(GetImagesFromCameraHandler.Keys.SESSION_KEY.raw) ?: ""
                val app = data.getStringExtra(GetImagesFromCameraHandler.Keys.APP.raw) ?: TargetType.APP.value
                val imageUris = data.getStringArrayListExtra("imageUri")
                Log.d("value: " + imageUris?.size)
                val uris = ArrayList<Uri>()
                var target = TargetType.APP
                try {
                    // app is matched against the enum constant names case-insensitively, so "pcp"
                    // selects PCP. An unrecognised value throws, is logged, and leaves target as
                    // APP.
                    target = TargetType.valueOf(app.uppercase(Locale.ROOT))
                } catch (e: Exception) {
                    Log.d(e.localizedMessage)
                }
                imageUris?.forEach {
                    Log.d(it)
                    uris.add(Uri.parse(it))
                }
                // The camera path sends every captured URI in one sendImage call and then a single
                // finish notification. An empty or missing list still sends the finish
                // notification.
                when (target) {
                    TargetType.PCP -> {
                        GetImagesFromCameraForPcpHandler.getInstance().sendImage(webView, uris, type, session, homeActivity.applicationContext)
                        GetImagesFromCameraForPcpHandler.getInstance().didFinishCamera(webView, session)
                    }
                    else -> {
                        GetImagesFromCameraHandler.getInstance().sendImage(webView, uris, type, session, homeActivity.applicationContext)
                        GetImagesFromCameraHandler.getInstance().didFinishCamera(webView, session)
                    }
                }
            }
        } else {
            Log.d()
        }
    }

    /**
     * limit and selected pass through to CameraActivity unchanged; the result arrives
     * asynchronously in startCameraForResult.
     */
    fun startCameraActivity(type: String,limit: Int,selected: Int,app: String, session: String) {
        Log.d()
        startCameraForResult.launch(Intent(homeActivity, CameraActivity::class.java).apply {
            putExtra(GetImagesFromCameraHandler.Keys.LIMIT.raw, limit)
            putExtra(GetImagesFromCameraHandler.Keys.SELECTED.raw, selected)
            putExtra(GetImagesFromCameraHandler.Keys.TYPE.raw, type)
            putExtra(GetImagesFromCameraHandler.Keys.APP.raw, app)
            putExtra(GetImagesFromCameraHandler.Keys.SESSION_KEY.raw, session)
        })
    }

    /// フォトライブラリで選択した画像を受け取る
    private val startPhotoLibraryForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                val type = data.getStringExtra(GetImagesFromPhotoLibraryHandler.Keys.TYPE.raw) ?: ""
                val session = data.getStringExtra(GetImagesFromPhotoLibraryHandler.Keys.SESSION_KEY.raw) ?: ""
                val app = data.getStringExtra(GetImagesFromPhotoLibraryHandler.Keys.APP.raw) ?: TargetType.APP.value
                val imageUris = data.getStringArrayListExtra("imageUri")
                Log.d("value: " + imageUris?.size)
                // Same target choice as the camera result: a missing extra gives APP, and an
                // unknown value falls back to APP.
                var target = TargetType.APP
                try {
                    target = TargetType.valueOf(app.uppercase(Locale.ROOT))
                } catch (e: Exception) {
                    Log.d(e.localizedMessage)
                }
                // Unlike the camera path, the photo library sends each URI in its own sendImage
                // call, so the page gets one message per image.
                imageUris?.forEach {
                    Log.d(it)
                    val uri = Uri.parse(it)
                    when (target) {
                        TargetType.PCP -> GetImagesFromPhotoLibraryForPcpHandler.getInstance().sendImage(webView, uri, type, session, homeActivity.applicationContext)
                        else -> GetImagesFromPhotoLibraryHandler.getInstance().sendImage(webView, uri, type, session, homeActivity.applicationContext)
                    }
                }
                // After all images, exactly one finish notification goes to the handler chosen by
                // target.
                when (target) {
                    TargetType.PCP -> GetImagesFromPhotoLibraryForPcpHandler.getInstance().didFinishPhotoLibrary(webView, session)
                    else -> GetImagesFromPhotoLibraryHandler.getInstance().didFinishPhotoLibrary(webView, session)
                }
            }
        } else {
            Log.d()
        }
    }

    /**
     * Mirrors startCameraActivity; the extras use the photo library handler's key names and come
     * back in startPhotoLibraryForResult.
     */
    fun startPhotoLibraryActivity(type: String,limit:Int,selected:Int,app: String, session: String) {
        Log.d()
        startPhotoLibraryForResult.launch(Intent(homeActivity, PhotoLibraryActivity::class.java).apply {
            putExtra(GetImagesFromPhotoLibraryHandler.Keys.LIMIT.raw, limit)
            putExtra(GetImagesFromPhotoLibraryHandler.Keys.SELECTED.raw, selected)
            putExtra(GetImagesFromPhotoLibraryHandler.Keys.TYPE.raw, type)
            putExtra(GetImagesFromPhotoLibraryHandler.Keys.APP.raw, app)
            putExtra(GetImagesFromPhotoLibraryHandler.Keys.SESSION_KEY.raw, session)
        })
    }

    /// 添付ファイルや写真を選択する
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Handles the WebView file chooser. The callback saved by startFileChooserActivity is always
     * answered here, with the picked URIs or with null when nothing was chosen.
     */
    private val startFileChooserForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()

        var targetFiles: Array<Uri>? = null
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            val data = result.data
            if(data != null) {
                // parseResult turns the returned intent into the URI array WebView expects; it can
                // itself return null.
                targetFiles = WebChromeClient.FileChooserParams.parseResult(result.resultCode, data)
                targetFiles?.forEach {
                    Log.d("targetUri: " + it)
                }
            }
        } else {
            Log.d()
        }
        // Answering null tells WebView the request was cancelled, and clearing the field stops a
        // later result from reaching an old callback.
        filePathCallback?.onReceiveValue(targetFiles)
        filePathCallback = null
    }
    /**
     * The callback must be stored before the launch, because the result lambda reads it from the
     * field instead of receiving it.
     */
    fun startFileChooserActivity(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
        Log.d()
        this.filePathCallback = filePathCallback
        startFileChooserForResult.launch(Intent.createChooser(fileChooserParams?.createIntent(), "ファイルの選択"))
    }

    /// 保存
    private var fileData: String? = null
    /**
     * Writes the text kept in fileData to the document the user created. SaveJahisHandler always
     * gets resultCode 1 after a write, and 0 on cancel or when there is no URI or data.
     */
    private val startCreateDocumentForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        var resultCode = 0
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                Log.d("data: " + data)
                val uri = data.data
                if(uri != null) {
                    Log.d("uri: " + uri)
                    if(fileData != null) {
                        // A document that cannot be opened or written answers result 0.
                        try {
                            val os = homeActivity.contentResolver.openOutputStream(uri)
                            if(os != null) {
                                // JAHIS 形式のファイルは Shift_JIS で書き出す
                                val charset = Charset.forName("SJIS")
                                Log.d("write to file. charset: " + charset)
                                // use closes the stream even if write throws.
                                os.use { it.write(fileData!!.toByteArray(charset)) }
                                resultCode = 1
                            }
                        } catch (e: IOException) {
                            Log.d(e.localizedMessage)
                        }
                    }
                }
            }
        } else {
            Log.d()
        }

        // Runs on every path, including cancel, so the page always gets exactly one result per
        // save request.
        SaveJahisHandler.getInstance().sendResult(webView, resultCode)
    }
    fun startCreateDocument(fileName: String, fileData: String) {
        Log.d()
        // Kept in a field because the result callback runs later and only receives the chosen URI.
        this.fileData = fileData
        // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE asks the user where to save and returns a
        // URI that contentResolver can open for writing; fileName is only the suggested title.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_TITLE, fileName)
        }
        startCreateDocumentForResult.launch(intent)
    }

    fun startQRCodeScannerFacilityActivity() {
        Log.d()
        startQRCodeScannerFacilityForResult.launch(Intent(homeActivity, QrCodeScannerFacilityActivity::class.java))
    }
    private val startQRCodeScannerFacilityForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                // The facility, SKP and TM2657 scanners return a single string under scanResult. A
                // missing or empty value is only logged, and the page gets no reply.
                val scanResult = data.getStringExtra("scanResult") ?: ""
                if(scanResult.isEmpty()) {
                    Log.d("no results")
                } else {
                    GetQrCodeForFacilityHandler.getInstance().sendFacilityData(webView, scanResult, homeActivity.applicationContext)
                }
            }
        } else {
            Log.d()
        }
    }
    fun startQRCodeScannerMedicineActivity() {
        Log.d()
        startQRCodeScannerMedicineForResult.launch(Intent(homeActivity, QrCodeScannerMedicineActivity::class.java))
    }
    private val startQRCodeScannerMedicineForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                // The medicine scanner returns a string array, since one scan session can yield
                // several codes; an empty or missing array gets no reply.
                val scanResult = data.getStringArrayExtra("scanResult") ?: arrayOf()
                if(scanResult.isEmpty()) {
                    Log.d("no results")
                } else {
                    GetQrCodeForMedicineHandler.getInstance().sendMedicineData(webView, scanResult, homeActivity.applicationContext)
                }
            }
        } else {
            Log.d()
        }
    }

    fun startQRCodeScannerSKPActivity() {
        Log.d()
        startQRCodeScannerSKPForResult.launch(Intent(homeActivity, QrCodeScannerSkpActivity::class.java))
    }
    private val startQRCodeScannerSKPForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                val scanResult = data.getStringExtra("scanResult") ?: ""
                if(scanResult.isEmpty()) {
                    Log.d("no results")
                } else {
                    GetQrCodeForSkpHandler.getInstance().sendSKPData(webView, scanResult, homeActivity.applicationContext)
                }
            }
        } else {
            Log.d()
        }
    }

    fun startQrCodeScannerTM2657Activity() {
        Log.d()
        startQRCodeScannerTM2657ForResult.launch(Intent(homeActivity, QrCodeScannerTM2657Activity::class.java))
    }

    private val startQRCodeScannerTM2657ForResult = homeActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        Log.d()
        if((result != null) && (result.resultCode == AppCompatActivity.RESULT_OK)) {
            Log.d()
            val data = result.data
            if(data != null) {
                val scanResult = data.getStringExtra("scanResult") ?: ""
                if(scanResult.isEmpty()) {
                    Log.d("no results")
                } else {
                    GetQrCodeForTM2657Handler.getInstance().sendTM2657Data(webView, scanResult, homeActivity.applicationContext)
                }
            }
        } else {
            Log.d()
        }
    }

    fun registerPushDeviceToken(authorizedKey: String?, token: String) {
        // Without an authorized key the token is not sent, so a null or empty key makes this a
        // no-op.
        if((authorizedKey == null) || authorizedKey.isEmpty()) {
            //push token 登録は行わない
            return
        }
        NetworkManager.registerPushToken(token, authorizedKey)
    }

    fun startVideoCallTestActivity(){
        // Goes through the activity getter, which is the same object as homeActivity.
        activity.startActivity(Intent(homeActivity, VideoCallTestActivity::class.java))
    }

    companion object {

        /**
         * Use this to set up the bridge. The same instance is exposed as both window.request and
         * window.notify, and the JavaScript calls postMessage on either one.
         */
        fun bind(webView: WebView, homeActivity: HomeActivity): MiniAppHandler {
            Log.d()
            return MiniAppHandler(webView, homeActivity).apply {
                webView.addJavascriptInterface(this, Name.Request.value)
                webView.addJavascriptInterface(this, Name.Notify.value)
                // UpdateHealthDataHandler keeps only the most recent instance; each call to bind
                // replaces the previous one.
                UpdateHealthDataHandler.getInstance().miniAppHandler = this
            }
        }

        /**
         * Makes a JavaScript string literal. JSONObject.quote adds the quotes and escapes quotes
         * and backslashes. U+2028 and U+2029 are also escaped because older JavaScript engines
         * treat them as line breaks inside a string literal, which would break the evaluated call.
         */
        private fun toJsStringLiteral(value: String): String {
            return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
        }

        /**
         * Builds the script handlers evaluate to answer a request. For the value a"b the result is
         * window.response("a\"b"), so the page receives the original text unchanged.
         */
        fun createResponse(value:String):String{
            Log.d()
            return "window." + Name.Response.value + "(" + toJsStringLiteral(value) + ")"
        }

        /**
         * Same quoting as createResponse, but calls window.responseForPCP, used for replies to the
         * PCP-variant requests.
         */
        fun createResponseForPcp(value:String):String{
            Log.d()
            return "window." + Name.ResponseForPcp.value + "(" + toJsStringLiteral(value) + ")"
        }

        /**
         * Calls window.multi with the quoted value; only the function name differs from
         * createResponse.
         */
        fun createMulti(value:String):String{
            Log.d()
            return "window." + Name.Multi.value + "(" + toJsStringLiteral(value) + ")"
        }

        fun createMultiForPcp(value:String):String{
            Log.d()
            return "window." + Name.MultiForPcp.value + "(" + toJsStringLiteral(value) + ")"
        }

        /**
         * Calls window.notify, which is also the name of one JavaScript interface registered in
         * bind.
         */
        fun createNotify(value:String):String{
            Log.d()
            return "window." + Name.Notify.value + "(" + toJsStringLiteral(value) + ")"
        }
    }
}
