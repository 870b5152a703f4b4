/*
 * Wraps every HTTP exchange the app has with its API servers in one singleton. Two Retrofit
 * instances are built once in init, each over an OkHttp client that logs bodies only in debuggable
 * builds and stamps a Cache-Control header chosen by isOnline. Most request methods block on
 * execute() and so must run off the main thread, while the three video-call methods enqueue and
 * report through a listener. Each method turns the HTTP status into a Result: 200 is success,
 * 422/460 or 419 carry the server's "message" field, and any other code yields the localized
 * unknown-error string. The load*Data methods store decoded device-sync records in
 * DataManagerHealthRecord, the upload*Data methods post form-encoded records, and both need
 * DataManager.authorizedKey to be set first.
 */
package jp.talnetix.mdp.model

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import jp.talnetix.mdp.R
import jp.talnetix.mdp.model.data.BloodGlucoseRecord
import jp.talnetix.mdp.model.data.BloodPressureRecord
import jp.talnetix.mdp.model.data.BodyTemperatureRecord
import jp.talnetix.mdp.model.data.BodyWeightRecord
import jp.talnetix.mdp.model.data.WalkStepsRecord
import jp.talnetix.mdp.model.googlefit.AsynchronousDataBloodGlucose
import jp.talnetix.mdp.model.googlefit.AsynchronousDataBloodPressure
import jp.talnetix.mdp.model.googlefit.AsynchronousDataBodyTemperature
import jp.talnetix.mdp.model.googlefit.AsynchronousDataBodyWeight
import jp.talnetix.mdp.model.googlefit.AsynchronousDataWalkSteps
import jp.talnetix.mdp.model.googlefit.DeviceLinkageResponse
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication
import jp.talnetix.mdp.util.MDPContext
import jp.talnetix.mdp.util.toDate
import jp.talnetix.mdp.util.toString
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * ネットワークアクセス系全般
 */
object NetworkManager {

    /**
     * Every request lower-cases this value before sending it as the app id, so only its lower-case
     * form ever reaches a server.
     */
    private const val APP_ID = "YOUR_APP_ID"

    // API server URL
    private val endPoint = NetworkConfig.apiServerUrl
    /**
     * endPoint serves every Retrofit call except the ping in isCloudAlive, which goes to
     * endPointMiniApp. Both are read from NetworkConfig once, when the object initializes, so
     * later changes there are not picked up.
     */
    private val endPointMiniApp = NetworkConfig.miniServerUrl

    /**
     * メンテナンスなどのスケジュールデータ
     */
    data class ScheduleInfo(
        @Json(name = "予告") @SerializedName("予告") val announcements: List<AnnouncementInfo>,
        @Json(name = "停止") @SerializedName("停止") val maintenance: List<AnnouncementInfo>
    )

    /**
     * 予告情報
     */
    data class AnnouncementInfo(
        @Json(name = "開始") @SerializedName("開始") val start: String,
        @Json(name = "終了") @SerializedName("終了") val end: String,
        @Json(name = "message") @SerializedName("message") val message: String,
        @Json(name = "html") @SerializedName("html") val detail: String,
        @Json(name = "title") @SerializedName("title") val title: String?, // 一応、ナシも考慮
        @Json(name = "id") @SerializedName("id") val id: String?,
    ) {
        // 内容種別
        var type: String? = null

        /**
         * 開始日時を取得
         */
        val startDateTime: LocalDateTime? get() {
            // Parses the "開始" text with the pattern below. An empty string yields null instead of
            // a parse error, but any other text that does not match the pattern exactly, such as
            // one without seconds or with an ISO 'T' separator, throws DateTimeParseException to
            // the caller.
            if (this.start.isEmpty()) {
                return null
            }
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            return LocalDateTime.parse(this.start, formatter)
        }

        /**
         * 終了日時を取得
         */
        val endDateTime: LocalDateTime? get() {
            // Same rule as startDateTime, applied to the "終了" text: empty gives null, and a
            // non-matching value throws rather than returning null.
            if (this.end.isEmpty()) {
                return null
            }
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            return LocalDateTime.parse(this.end, formatter)
        }
    }

    /**
     * 結果
     */
    class Result(val isSuccess: Boolean, val message: String?, val body: String?, val data: Any? = null)

    /**
     * 通信用Retrofitオブジェクト
     */
    private var retrofit: Retrofit
    /**
     * Both instances are assigned in init before any method can run, which is why they can be
     * plain non-null vars.
     */
    private var retrofitMiniApp: Retrofit

    /**
     * Runs once, on first access to the object, so MDPContext.context should already be set by
     * then. getClient reads the app flags from it, and with no context the flags fall back to 0,
     * leaving body logging off for the whole process. The single Moshi instance with
     * KotlinJsonAdapterFactory lets both Retrofit instances map Kotlin classes reflectively, and
     * each instance gets its own OkHttpClient from a separate getClient call.
     */
    init {
        Log.d()
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(endPoint)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(getClient())
            .build()
        retrofitMiniApp = Retrofit.Builder()
            .baseUrl(endPointMiniApp)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(getClient())
            .build()
    }

    /**
     * ネットワーク接続状態管理
     */
    fun isOnline(): Boolean {
        Log.d()
        // The !! makes isOnline throw a NullPointerException if it is called before
        // MDPContext.context is set. Since the cache interceptor calls it for every request, that
        // applies to every Retrofit call as well.
        val connManager =
            MDPContext.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities reported for it, counts as offline.
        val network = connManager.activeNetwork ?: return false
        val networkCapabilities = connManager.getNetworkCapabilities(network) ?: return false
        // Only these three transports count as online, so a network that offers only another
        // transport, such as Bluetooth, returns false. Having a transport is all that is checked;
        // whether the network can actually reach the internet is not tested here.
        return when {
            // Wifi
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

            // Cellular
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

            // Ethernet
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true

            else -> false
        }
    }

    /**
     * 疎通確認
     */
    fun isCloudAlive(): Boolean {
        Log.d()
        // This ping is the only call in the object that goes to the mini-app server.
        val apiInterface = retrofitMiniApp.create(ApiInterface::class.java)
        var result = false

        // Only an SSL handshake failure is caught and turned into false. Timeouts and other
        // IOExceptions from execute() propagate to the caller.
        try {
            val execute = apiInterface.ping().execute()
            val resultCode = execute.code()
            Log.d("result:$resultCode")
            // Any code other than exactly 200, including other 2xx codes such as 204, leaves the
            // result false.
            if (resultCode == 200) {
                result = true
            }
        } catch (e: SSLHandshakeException) {
            Log.e(e.localizedMessage, e)
        }

        return result
    }

    /**
     * アプリ更新必要チェック
     * 必要な場合はtrue、不要な場合はfalseを返却
     */
    suspend fun isNeedUpdate(): Boolean {
        Log.d()
        // With no context the store cannot be queried, so the check reports that no update is
        // needed rather than failing.
        if (MDPContext.context == null) {
            return false
        }

        val appUpdateManager = AppUpdateManagerFactory.create(MDPContext.context!!)
        val appUpdateInfo = appUpdateManager.appUpdateInfo

        // suspendCoroutine bridges the callback-based task, and the coroutine resumes once either
        // listener fires. Only UPDATE_AVAILABLE maps to true. States such as an update already in
        // progress give false, and so does a failed query.
        val updateAvailable = suspendCoroutine { continuation ->
            appUpdateInfo.addOnSuccessListener { info ->
                continuation.resume(info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
            }.addOnFailureListener {
                continuation.resume(false)
            }
        }

        Log.d("return:$updateAvailable")
        return updateAvailable
    }

    /**
     * メンテナンスやアナウンス情報を取得
     */
    fun getSchedules(): ScheduleInfo? {
        Log.d()

        // The schedule file is fetched directly with URL.readBytes, outside Retrofit. None of the
        // OkHttp timeouts, logging or cache header apply to it, and the read blocks the calling
        // thread until it finishes.
        val link = "${NetworkConfig.maintenanceFileUrl}/operation-status/app/kha/maintenance.json"
        return try {
            val url = URL(link)
            val line = url.readBytes().toString(Charsets.UTF_8)
            Log.d(line)
            // Gson is used here rather than Moshi, and the @SerializedName annotations on
            // ScheduleInfo map the "予告" and "停止" keys. Malformed JSON or a failed read returns
            // null instead of throwing.
            val result = Gson().fromJson(line, ScheduleInfo::class.java)
            Log.d(result.toString())
            result
        }
        catch (e: JsonSyntaxException) {
            Log.e(e.localizedMessage, e)
            null
        }
        catch (e: IOException) {
            Log.e(e.localizedMessage, e)
            null
        }
    }

    /**
     * Retrofit用のClientを取得
     */
    private fun getClient(): OkHttpClient {
        Log.d()

        // The 120-second connect and read timeouts apply to every call made through either
        // Retrofit instance. A synchronous request can therefore hold its thread for minutes when
        // the server is slow.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)

        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // FLAG_DEBUGGABLE decides the logging level. Debuggable builds log full requests and
        // responses, including headers such as the authorization key and bodies such as the pin
        // token. Other builds log nothing. The flag is read each time a client is built.
        val appFlags = MDPContext.context?.applicationInfo?.flags ?: 0
        httpLoggingInterceptor.level = if ((appFlags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }

        // The logging interceptor is added first, so it sees each request before the cache
        // interceptor adds its Cache-Control header, and that header does not appear in the log.
        return okHttpClient.addInterceptor(httpLoggingInterceptor)
            .addInterceptor(provideOfflineCacheInterceptor())
            .build()
    }

    /**
     * 認証キーの取得
     * @param email 認証用メールアドレス
     * @param phone 認証用電話番号
     *              ※はじめにemailが設定されているか確認し、設定されている場合はそちらを適用
     * @return 認証キー情報を含めた結果
     */
    @Suppress("DuplicatedCode")
    fun getPinCode(email: String?, phone: String?): Result {
        Log.d("email: $email, phone: $phone")
        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
        // Email wins when both values are given. If neither is set, the form goes out empty and
        // the server's reply alone decides the Result.
        if (!email.isNullOrEmpty()) {
            // emailが設定されている場合はそちらを使う
            bodyBuilder.add("email", email)
        }
        else if (!phone.isNullOrEmpty()) {
            bodyBuilder.add("phone_number", phone)
        }
        else {
            Log.d("no body")
        }
        val body = bodyBuilder.build()

        val appId = APP_ID.lowercase()
        // execute() blocks the calling thread until the server answers or the timeout expires.
        // Network failures throw IOException to the caller rather than becoming a failed Result.
        val execute = apiInterface.getPinCode(body, appId).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                // body().string() consumes the stream, so the body can be read only once. A 200
                // reply with no body gives a successful Result whose key is null.
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                // 認証キーを含むため内容はログに出さない
                Log.d("jsonData received: ${jsonData != null}")
                // JSONObject.get throws JSONException when "token" is absent, so a 200 reply
                // without that key escapes as an exception. The token travels back in Result.body,
                // not in Result.data.
                val authorizedKey = jsonData?.get("token") as String?
                Result(true, null, authorizedKey)
            }

            // 失敗
            422, 460 -> {
                // For these codes the reason comes from the error body's "message" field. With an
                // empty error body, the message in the Result is null.
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            // その他
            else -> {
                // Any other status, including 5xx and 2xx codes other than 200, is reported with
                // the localized unknown-error string, which is null when no context is set.
                Log.d("unknown error")
                Result(
                    false,
                    MDPContext.context?.getString(R.string.error_message_unknown),
                    null
                )
            }
        }
    }

    /**
     * ミニアプリのバージョンを同期確認
     */
    fun checkMiniAppVersion(): Result {
        Log.d()
        val apiInterface = retrofit.create(ApiInterface::class.java)

        // miniAppVersion holds the JSON array text saved from the previous successful reply and is
        // spliced raw into the request, so it must stay valid JSON. On the first run the empty
        // string is replaced with [].
        val body = DataManager.miniAppVersion
        val appId = APP_ID.lowercase()
        // The request body is built by string templating, not a serializer. With a stored value
        // such as [{...}], the server receives { "versions" : [{...}], ... } followed by the
        // lower-cased app id. The request goes to the main API server, not the mini-app server.
        val execute = apiInterface.confirmFrontVersion(
            "{ \"versions\" : ${if (body.isEmpty()) "[]" else body}, \"linq_palette_app_id\" : \"$appId\" }"
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                var needClearCache = false
                resultBody?.let {
                    Log.d("resultBody: $resultBody")
                    val jsonData = JSONObject(resultBody)
                    Log.d("jsonData: $jsonData")
                    // The server's versions array replaces the stored one, so the next check sends
                    // back exactly what this reply returned.
                    val versions = jsonData.get("versions") as JSONArray
                    DataManager.miniAppVersion = versions.toString()
                    Log.d("miniAppVersion: ${DataManager.miniAppVersion}")
                    // Here Result.isSuccess means the cache must be cleared, not that the call
                    // succeeded. A 200 with need_clear_cache false, or with no body, also returns
                    // false. A missing key, or a value of the wrong type in either field, throws.
                    needClearCache = jsonData.get("need_clear_cache") as Boolean
                }

                // キャッシュクリアの必要性を返す
                Result(needClearCache, null, null)
            }
            else -> {
                // Every non-200 code, including 422 and 460, is treated as an unknown error by
                // this method.
                Log.d("unknown error")
                Result(
                    false,
                    MDPContext.context?.getString(R.string.error_message_unknown),
                    null
                )
            }
        }
    }

    /**
     * プッシュトークンを登録
     */
    fun registerPushToken(registrationToken: String, authorization: String): Result {
        Log.d()
        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("registration_token", registrationToken)
            .add("app_id", APP_ID.lowercase())
            .add("bundle_id", "com.example.consumer.kenko")
            .add("device_code", MDPApplication.instance.androidId())
            .add("device_os", "Android")
            .add("device_os_version", Build.VERSION.RELEASE)
        // The form repeats the lower-cased app id, uses the Android ID from MDPApplication as
        // device_code, and sends Build.VERSION.RELEASE as device_os_version.
        val body = bodyBuilder.build()

        val appId = APP_ID.lowercase()
        // The authorization value is whatever the caller passes in; it is not read from
        // DataManager. The app id goes both in the form and as a separate call argument.
        val execute = apiInterface.registerPushToken(body, authorization, appId).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                Result(true, null, null)
            }

            // This endpoint reports its failure message with 419 instead of 422/460, so those two
            // codes fall through to the unknown-error branch here.
            419 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            // その他
            else -> {
                Log.d("unknown error")
                Result(
                    false,
                    MDPContext.context?.getString(R.string.error_message_unknown),
                    null
                )
            }
        }
    }

    /**
     * オンライン診療開始
     */
    fun startVideoCallTwilio(startVideoCallListener: (result: Result) -> Unit) {
        // Both the auth key and the reservation alias must be non-empty. Otherwise the method
        // returns without sending anything.
        if (!TextUtils.isEmpty(DataManager.authorizedKey)
                && !TextUtils.isEmpty(DataManager.omiServiceReservationAlias)) {
            val reservationAlias = DataManager.omiServiceReservationAlias!!
            val authorization = DataManager.authorizedKey!!
            val appId = APP_ID.lowercase()

            val apiInterface = retrofit.create(ApiInterface::class.java)

            // enqueue runs the call asynchronously, and on Android Retrofit delivers onResponse
            // and onFailure on the main thread by default, so the listener runs there. Every HTTP
            // status, including errors, reaches onResponse. isSuccessful is true only for 2xx, and
            // the body string is null for other replies.
            val callback = object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    startVideoCallListener(Result(response.isSuccessful, response.message(), response.body()?.string()))
                }

                // onFailure covers transport failures such as timeouts or a lost connection, and
                // the exception's message becomes Result.message.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    startVideoCallListener(Result(false, t.localizedMessage, null))
                }
            }
            apiInterface.startCall(reservationAlias, authorization, appId).enqueue(callback)
        }
    }

    /**
     * オンライン診療終了
     */
    fun endVideoCallTwilio(endCallListener: (result: Result) -> Unit) {
        // Same preconditions as startVideoCallTwilio. Here, though, a missing key or alias still
        // answers the listener, at once on the caller's thread, with failure and empty strings.
        if (!TextUtils.isEmpty(DataManager.authorizedKey)
            && !TextUtils.isEmpty(DataManager.omiServiceReservationAlias)) {
            val reservationAlias = DataManager.omiServiceReservationAlias!!
            val authorization = DataManager.authorizedKey!!
            val appId = APP_ID.lowercase()

            val apiInterface = retrofit.create(ApiInterface::class.java)

            val callback = object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    endCallListener(Result(response.isSuccessful, response.message(), response.body()?.string()))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    endCallListener(Result(false, t.localizedMessage, null))
                }
            }
            apiInterface.endCall(reservationAlias, authorization, appId).enqueue(callback)
        } else {
            endCallListener(Result(false, "", ""))
        }
    }

    /**
     * オンライン診療拒否
     */
    fun rejectVideoCallTwilio(rejectCallListener: (result: Result) -> Unit) {
        // Mirrors endVideoCallTwilio against the reject endpoint. A missing key or alias gets an
        // immediate failure, and otherwise the result arrives through the enqueued callback.
        if (!TextUtils.isEmpty(DataManager.authorizedKey)
            && !TextUtils.isEmpty(DataManager.omiServiceReservationAlias)) {
            val reservationAlias = DataManager.omiServiceReservationAlias!!
            val authorization = DataManager.authorizedKey!!
            val appId = APP_ID.lowercase()

            val apiInterface = retrofit.create(ApiInterface::class.java)

            val callback = object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    rejectCallListener(Result(response.isSuccessful, response.message(), response.body()?.string()))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    rejectCallListener(Result(false, t.localizedMessage, null))
                }
            }
            apiInterface.rejectCall(reservationAlias, authorization, appId).enqueue(callback)
        } else {
            rejectCallListener(Result(false, "", ""))
        }
    }

    /**
     * 画像をアップロードする
     *
     * 失敗時は最大3回まで試行する
     */
    suspend fun userImageUpload(
        authorization: String,
        base64Image: String,
        directory: String
    ): Result {
        Log.d()

        // Up to three attempts are made: this first try and two more in the loop. The first
        // success returns immediately.
        var result = subUserImageUpload(authorization, base64Image, directory)
        if (result.isSuccess) {
            return result
        }

        // If every attempt fails, the sequence runs try, try, wait 100 ms, try, wait 100 ms, and
        // then the last failure's Result, with its message, is returned. The wait uses
        // Thread.sleep, so the thread running the coroutine is held during it.
        for (count in 1..2) {
            result = subUserImageUpload(authorization, base64Image, directory)
            if (result.isSuccess) {
                return result
            }

            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                Log.e(e.localizedMessage, e)
            }
        }

        return result
    }

    /**
     * 画像をアップロードする実態処理
     */
    private suspend fun subUserImageUpload(
        authorization: String,
        base64Image: String,
        directory: String
    ): Result {
        Log.d()

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add(
                "base64_image",
                base64Image
            )
            .add("directory", directory)
        // The whole Base64 image travels as one form field, so the request size grows with the
        // image along with the encoding overhead.
        val body = bodyBuilder.build()

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // The interface method's result is used directly here, without execute(), and its code(),
        // body() and errorBody() drive the branches below.
        val execute = apiInterface.userImageUpload(body, authorization, appId)
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                // エラーがないか確認する
                val newImageName = jsonData?.get("image_name") as String?
                if (newImageName != null) {
                    Result(true, null, newImageName)
                }
                else {
                    Result(false, jsonData?.get("message") as String?, null)
                }
            }

            // This endpoint also uses 419 for its failure message, so 422 and 460 land in the
            // unknown-error branch.
            419 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    // region 健康データ同期系

    /**
     * オフライン時のキャッシュ制御
     */
    private fun provideOfflineCacheInterceptor(): Interceptor {
        // Installed as an application interceptor, so it rewrites every outgoing request. Offline,
        // it asks only for a cached response up to 86400 seconds (one day) stale. Online, it
        // accepts a cached copy at most 5 seconds old. With only-if-cached and nothing usable
        // cached, OkHttp answers 504 by itself, which the methods here report as an unknown error.
        // Because it calls isOnline for each request, it also depends on MDPContext.context.
        return Interceptor { chain ->
            var request = chain.request()
            //キャッシュを利用するかどうかを定義
            val cacheControl = if (!isOnline()) {
                "public, only-if-cached, max-stale=86400"
            } else {
                "public, max-age=5"
            }

            //先ほど定義したCache-Controlをheaderに付与
            request = request.newBuilder()
                .header("Cache-Control", cacheControl)
                .build()

            //Interceptorとして必要な処理
            chain.proceed(request)
        }
    }

    /**
     * 歩数のデータ構造
     */
    @Serializable
    class WalkStepResponseData {
        /**
         * Field names mirror the server's snake_case keys, so kotlinx serialization maps them
         * without annotations. Every field is a nullable String defaulting to null, so absent keys
         * decode without error.
         */
        var walk_step: String? = null
        var measured_at: String? = null
        var user_health_device_serial_code: String? = null
        var user_health_device_id: String? = null
        var patient_record_walk_step_alias: String? = null
    }

    /**
     * 歩数計データ取得（デバイス連携用）
     *
     * @param patientAlias 患者(利用者)エイリアス
     * @param startDate 読み込み開始日
     * @param endDate 読み込み終了日
     * @param syncDate 連携日
     * @return 成功の場合は true
     */
    suspend fun loadStepsData(patientAlias: String, startDate: String, endDate: String, syncDate: String?): Result {
        // 未ログイン
        Log.d()
        // Without a stored auth key nothing is sent, and a failure comes back with a null message.
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // dataType selects which record kind the shared deviceSync endpoint returns; each load
        // method passes its own name. syncDate may be null and is passed through unchanged.
        var dataType = "patient_record_walk_steps"

        val execute = apiInterface.deviceSync(
            DataManager.authorizedKey!!,
            appId,
            patientAlias,
            startDate,
            endDate,
            syncDate,
            dataType
        ).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                // The reply is parsed twice: first into a JSONObject for logging, then
                // re-serialized and decoded into the typed DeviceLinkageResponse. Any decode
                // failure throws out of this method instead of returning a Result.
                val format = kotlinx.serialization.json.Json { encodeDefaults = false }
                val result = format.decodeFromString<DeviceLinkageResponse<AsynchronousDataWalkSteps>>(jsonData.toString())
                // Each server entry becomes a WalkStepsRecord with "yyyy-MM-dd HH:mm:ss"
                // timestamps parsed by toDate. Created and updated times are optional, measured_at
                // is not. Records are added one at a time, in reply order.
                for (item in result.asynchronous_data) {
                    val record = WalkStepsRecord()
                    record.steps = item.walk_step.toDouble()
                    record.measuredDate = item.measured_at.toDate("yyyy-MM-dd HH:mm:ss")
                    record.patientAlias = item.patient_alias
                    record.recordAlias = item.patient_record_walk_step_alias
                    record.createdDate = item.created_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    record.updatedDate = item.updated_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    DataManagerHealthRecord.addWalkStepsRecord(record)
                }
                // Success carries no payload, so the loaded data can only be reached through
                // DataManagerHealthRecord.
                Result(true, null, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }
            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /*
     * 歩数計データ送信（デバイス連携用）
     *
     * @param patientAlias 患者(利用者)エイリアス
     * @param recordAlias レコードエイリアス
     * @param steps 歩数
     * @param date 測定日時
     * @return 成功の場合は true
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun uploadStepsData(patientAlias: String, recordAlias: String?, steps: Int, date: String): Result {
        // 未ログイン
        Log.d("date: $date, value: $steps")
        // Same login guard as the load methods: with no stored auth key there is no request, only
        // a failure Result.
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("patient_alias", patientAlias)
            .add("app_id", APP_ID.lowercase())
            .add("walk_step", "$steps")
            .add("measured_at", date)
            .add("user_health_device_id", MDPApplication.instance.androidId())
            .add("user_health_device_serial_code", "")
        // The alias is added only when non-empty, so null and "" both leave the key out of the
        // form. The serial code, in contrast, is always sent as an empty string, and the device id
        // is the Android ID.
        if (!recordAlias.isNullOrEmpty()) {
            bodyBuilder.add("patient_record_walk_step_alias", recordAlias)
        }
        val body = bodyBuilder.build()

        // データ送信
        val execute = apiInterface.uploadWalkSteps(DataManager.authorizedKey!!, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                // On 200 only the status matters. The reply body is parsed for logging and then
                // dropped.
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 歩数履歴をサーバへアップロード
     */
    suspend fun uploadStepsDataList(recordList: List<WalkStepsRecord>): Result {
        // 未ログイン
        Log.d("recordList: ${recordList.size}")
        // A missing auth key and an empty list both return failure without any request, so this
        // Result does not mean the server rejected anything.
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }
        if (recordList.isEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        // The patient alias comes from the first record only and applies to the whole batch. A
        // null alias there sends an empty string.
        val patientAlias = recordList.first().patientAlias ?: ""
        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("patient_alias", patientAlias)

        // リストは配列形式
        var index = 0
        // Records become bracket-indexed form keys, five per record, in list order. For two
        // records the form holds walk_steps[0][...] and walk_steps[1][...]: 10 fields plus
        // patient_alias.
        recordList.forEach {
            Log.d("record: ${it.measuredDate}, steps: ${it.steps}, alias: ${it.recordAlias}")
            // steps is converted with toInt(), which truncates toward zero, so 1234.9 is sent as
            // "1234".
            bodyBuilder.add("walk_steps[$index][walk_step]", "${it.steps.toInt()}")
            // A record without a measured date sends an empty measured_at. All others are
            // formatted with DateFormat.FULL_HYPHEN.
            bodyBuilder.add("walk_steps[$index][measured_at]", if (it.measuredDate != null) it.measuredDate!!.toString(DateFormat.FULL_HYPHEN) else "")
            bodyBuilder.add("walk_steps[$index][user_health_device_id]", MDPApplication.instance.androidId())
            bodyBuilder.add("walk_steps[$index][user_health_device_serial_code]", "")
            bodyBuilder.add("walk_steps[$index][patient_record_walk_step_alias]", it.recordAlias?: "")
            index++
        }

        val body = bodyBuilder.build()

        // データ送信
        val execute = apiInterface.uploadWalkStepList(DataManager.authorizedKey!!, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 血糖値データ取得（デバイス連携用）
     *
     * @param patientAlias 患者(利用者)エイリアス
     * @param startDate 読み込み開始日
     * @param endDate 読み込み終了日
     * @param syncDate 連携日
     * @return 成功の場合は true
     */
    suspend fun loadBloodGlucoseData(patientAlias: String, startDate: String, endDate: String, syncDate: String?): Result {
        // 未ログイン
        Log.d()
        // Same login guard as loadStepsData: with no key there is no request and the message is
        // null.
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // This name makes deviceSync return glucose entries. Note that it is singular, unlike the
        // plural names the other load methods use.
        var dataType = "patient_record_blood_glucose"

        val execute = apiInterface.deviceSync(
            DataManager.authorizedKey!!,
            appId,
            patientAlias,
            startDate,
            endDate,
            syncDate,
            dataType
        ).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                val format = kotlinx.serialization.json.Json {encodeDefaults = false }
                val result = format.decodeFromString<DeviceLinkageResponse<AsynchronousDataBloodGlucose>>(jsonData.toString())
                // The blood glucose level and both timing values are copied exactly as the server
                // returns them. No mapping to labels or units happens here.
                for (item in result.asynchronous_data) {
                    val record = BloodGlucoseRecord()
                    record.bloodSugarLevel = item.blood_glucose_level
                    record.mealTimingValue = item.timing_type
                    record.measuredTimingValue = item.measurement_timing
                    record.measuredDate = item.measured_at.toDate("yyyy-MM-dd HH:mm:ss")
                    record.patientAlias = item.patient_alias
                    record.recordAlias = item.patient_record_blood_glucose_alias
                    record.createdDate = item.created_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    record.updatedDate = item.updated_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    DataManagerHealthRecord.addBloodGlucoseRecord(record)
                }
                Result(true, null, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }
            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 血糖値データ送信
     */
    class BloodGlucoseData(
        val measuredDate: Date,
        val patientAlias: String,
        val deviceId: String,
        val serialCode: String,
        val bloodSugarLevel: Int,               // 血糖値
        val measuredTimingValue: Int,           // 測定タイミング
        val mealTimingValue: Int,               // 食事タイミング
        val recordAlias: String?                // [空欄] or nullの場合は送信しない
    )

    /**
     * 血糖値データ送信
     *
     * @param data 送信する血糖値データ
     * @return 成功の場合は true
     */
    suspend fun uploadBloodGlucoseData(
        data: BloodGlucoseData
    ): Result {
        // 未ログイン
        Log.d("date: ${data.measuredDate}, value: ${data.bloodSugarLevel}")
        /**
         * The login key is checked before anything else, and the fields of data are then sent with
         * their integers turned into text by string templates.
         */
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("patient_alias", data.patientAlias)
            .add("measured_at", data.measuredDate.toString(DateFormat.FULL_HYPHEN))
            .add("user_health_device_id", data.deviceId)
            .add("user_health_device_serial_code", data.serialCode)
            .add("blood_glucose_level", "${data.bloodSugarLevel}")
            .add("measurement_timing", "${data.measuredTimingValue}")
            .add("timing_type", "${data.mealTimingValue}")
        /**
         * A null or empty recordAlias leaves patient_record_blood_glucose_alias out of the form
         * entirely.
         */
        if (!data.recordAlias.isNullOrEmpty()) {
            bodyBuilder.add("patient_record_blood_glucose_alias", data.recordAlias)
        }
        val body = bodyBuilder.build()

        // データ送信
        val appId = APP_ID.lowercase()
        /**
         * The authorization comes from DataManager, not from data, so the !! depends on the guard
         * at the top of the method.
         */
        val execute = apiInterface.uploadBloodGlucoseData(DataManager.authorizedKey!!, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 血圧データ取得
     *
     * @param patientAlias 患者(利用者)エイリアス
     * @param startDate 読み込み開始日
     * @param endDate 読み込み終了日
     * @param syncDate 連携日
     * @return 成功の場合は true
     */
    suspend fun loadBloodPressureData(patientAlias: String, startDate: String, endDate: String, syncDate: String?): Result {
        // 未ログイン
        Log.d()
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // The table name selects blood pressure entries from the shared deviceSync endpoint.
        var dataType = "patient_record_blood_pressures"

        val execute = apiInterface.deviceSync(
            DataManager.authorizedKey!!,
            appId,
            patientAlias,
            startDate,
            endDate,
            syncDate,
            dataType
        ).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                val format = kotlinx.serialization.json.Json { encodeDefaults = false }
                val result = format.decodeFromString<DeviceLinkageResponse<AsynchronousDataBloodPressure>>(jsonData.toString())
                for (item in result.asynchronous_data) {
                    val record = BloodPressureRecord()
                    record.pressureHigh = item.maximum_blood_pressure
                    record.pressureLow = item.minimum_blood_pressure
                    record.heartRate = item.heart_rate
                    // A missing ihb becomes 0 on the stored record, so a loaded record cannot show
                    // whether the server sent the field or not.
                    record.ihb = item.ihb ?: 0
                    record.measuredDate = item.measured_at.toDate("yyyy-MM-dd HH:mm:ss")
                    record.patientAlias = item.patient_alias
                    record.recordAlias = item.patient_record_blood_pressure_alias
                    record.createdDate = item.created_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    record.updatedDate = item.updated_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    DataManagerHealthRecord.addBloodPressureRecord(record)
                }
                Result(true, null, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }
            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 血圧データ送信
     */
    class BloodPressureData(
        val measuredDate: Date,
        val patientAlias: String,
        val deviceId: String,
        val serialCode: String,
        val pressureHigh: Int,
        val pressureLow: Int,
        val heartRate: Int,
        val ihb: Int?,
        val recordAlias: String?                // [空欄] or nullの場合は送信しない
    )

    /**
     * 血圧データ送信
     */
    suspend fun uploadBloodPressureData(data: BloodPressureData) : Result {
        // 未ログイン
        Log.d("date: ${data.measuredDate}, value: ${data.pressureHigh}-${data.pressureLow}.${data.heartRate}")
        /**
         * Without a stored auth key nothing is sent, and failure returns with a null message.
         */
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("patient_alias", data.patientAlias)
            .add("measured_at", data.measuredDate.toString(DateFormat.FULL_HYPHEN))
            .add("user_health_device_id", data.deviceId)
            .add("user_health_device_serial_code", data.serialCode)
            .add("maximum_blood_pressure", "${data.pressureHigh}")
            .add("minimum_blood_pressure", "${data.pressureLow}")
            .add("heart_rate", "${data.heartRate}")
            .add("record_timing", "99")
        // A reading without ihb (e.g. one from Google Fit) leaves the field out.
        data.ihb?.let { bodyBuilder.add("ihb", "$it") }
        /**
         * A null or empty alias omits patient_record_blood_pressure_alias, as noted on
         * BloodPressureData.
         */
        if (!data.recordAlias.isNullOrEmpty()) {
            bodyBuilder.add("patient_record_blood_pressure_alias", data.recordAlias)
        }
        val body = bodyBuilder.build()

        // データ送信
        val appId = APP_ID.lowercase()
        val execute = apiInterface.uploadBloodPressureData(DataManager.authorizedKey!!, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 体温データ取得
     */
    suspend fun loadBodyTemperatureData(patientAlias: String, startDate: String, endDate: String, syncDate: String?): Result {
        // 未ログイン
        Log.d()
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // The table name selects body temperature entries from the shared deviceSync endpoint.
        var dataType = "patient_record_body_temperatures"

        val execute = apiInterface.deviceSync(
            DataManager.authorizedKey!!,
            appId,
            patientAlias,
            startDate,
            endDate,
            syncDate,
            dataType
        ).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                val format = kotlinx.serialization.json.Json { encodeDefaults = false }
                val result = format.decodeFromString<DeviceLinkageResponse<AsynchronousDataBodyTemperature>>(jsonData.toString())
                for (item in result.asynchronous_data) {
                    val record = BodyTemperatureRecord()
                    // The temperature is copied unchanged, and the timestamps use the same
                    // "yyyy-MM-dd HH:mm:ss" parsing as the other load methods.
                    record.bodyTemperature = item.body_temperature
                    record.measuredDate = item.measured_at.toDate("yyyy-MM-dd HH:mm:ss")
                    record.patientAlias = item.patient_alias
                    record.recordAlias = item.patient_record_body_temperature_alias
                    record.createdDate = item.created_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    record.updatedDate = item.updated_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    DataManagerHealthRecord.addBodyTemperatureRecord(record)
                }
                Result(true, null, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }
            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 体温データ送信
     */
    class BodyTemperatureData(
        val measuredDate: Date,
        val patientAlias: String,
        val deviceId: String,
        val serialCode: String,
        val bodyTemperature: Double,
        val recordAlias: String?                // [空欄] or nullの場合は送信しない
    )

    /**
     * 体温データ送信
     */
    suspend fun uploadBodyTemperatureData(data: BodyTemperatureData) : Result {
        // 未ログイン
        Log.d("date: ${data.measuredDate}, value: ${data.bodyTemperature}")
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("patient_alias", data.patientAlias)
            .add("measured_at", data.measuredDate.toString(DateFormat.FULL_HYPHEN))
            .add("user_health_device_id", data.deviceId)
            .add("user_health_device_serial_code", data.serialCode)
            .add("body_temperature", "${data.bodyTemperature}")
        /**
         * The temperature above is formatted by Double.toString, so 37.0 is sent as "37.0", not
         * "37". The alias key is added only when the alias is non-empty.
         */
        if (!data.recordAlias.isNullOrEmpty()) {
            bodyBuilder.add("patient_record_body_temperature_alias", data.recordAlias)
        }
        val body = bodyBuilder.build()

        // データ送信
        val appId = APP_ID.lowercase()
        val execute = apiInterface.uploadBodyTemperatureData(DataManager.authorizedKey!!, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 体重・体脂肪データ取得（デバイス連携用）
     */
    suspend fun loadBodyWeightData(patientAlias: String, startDate: String, endDate: String, syncDate: String?): Result {
        // 未ログイン
        Log.d()
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val appId = APP_ID.lowercase()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // The table name selects body weight entries, which carry both weight and body fat.
        var dataType = "patient_record_body_weights"

        val execute = apiInterface.deviceSync(
            DataManager.authorizedKey!!,
            appId,
            patientAlias,
            startDate,
            endDate,
            syncDate,
            dataType
        ).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                val format = kotlinx.serialization.json.Json { encodeDefaults = false }
                val result = format.decodeFromString<DeviceLinkageResponse<AsynchronousDataBodyWeight>>(jsonData.toString())
                for (item in result.asynchronous_data) {
                    val record = BodyWeightRecord()
                    // Weight and fat are copied to the record exactly as decoded.
                    record.bodyWeight = item.body_weight
                    record.bodyFat = item.body_fat
                    record.measuredDate = item.measured_at.toDate("yyyy-MM-dd HH:mm:ss")
                    record.patientAlias = item.patient_alias
                    record.recordAlias = item.patient_record_body_weight_alias
                    record.createdDate = item.created_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    record.updatedDate = item.updated_at?.toDate("yyyy-MM-dd HH:mm:ss")
                    DataManagerHealthRecord.addBodyWeightRecord(record)
                }
                Result(true, null, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }
            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * 体重データ送信
     */
    class BodyWeightData(
        val measuredDate: Date,
        val patientAlias: String,
        val deviceId: String,
        val serialCode: String,
        val bodyFat: Double?,
        val bodyWeight: Double,
        val recordAlias: String?                // [空欄] or nullの場合は送信しない
    )

    /*
     * 体重データ送信（デバイス連携用）
     */
    suspend fun uploadBodyWeightData(data: BodyWeightData) : Result {
        // 未ログイン
        Log.d("date: ${data.measuredDate}, value: ${data.bodyWeight}")
        if (DataManager.authorizedKey.isNullOrEmpty()) {
            return Result(false, null, null, null)
        }

        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("patient_alias", data.patientAlias)
            .add("measured_at", data.measuredDate.toString(DateFormat.FULL_HYPHEN))
            .add("user_health_device_id", data.deviceId)
            .add("user_health_device_serial_code", data.serialCode)
        /**
         * Weight is always sent, while body fat is left out when null. Both go through
         * Double.toString, so 65.0 is sent as "65.0".
         */
        bodyBuilder.add("body_weight", "${data.bodyWeight}")
        if (data.bodyFat != null) {
            bodyBuilder.add("body_fat", "${data.bodyFat}")
        }
        /**
         * A null or empty alias omits patient_record_body_weight_alias from the form.
         */
        if (!data.recordAlias.isNullOrEmpty()) {
            bodyBuilder.add("patient_record_body_weight_alias", data.recordAlias)
        }
        val body = bodyBuilder.build()

        // データ送信
        val appId = APP_ID.lowercase()
        val execute = apiInterface.uploadBodyWeightData(DataManager.authorizedKey!!, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    /**
     * ログ情報を送信
     */
    suspend fun uploadLog(authorizedKey: String, name: String, sessionKey: String, value: String) : Result {
        // The auth key comes in as a parameter and DataManager is not checked, so whatever key the
        // caller holds is sent, even an empty one.
        Log.d("$name, $sessionKey, $value")

        val apiInterface = retrofit.create(ApiInterface::class.java)

        // BODY生成
        val bodyBuilder = FormBody.Builder(Charsets.UTF_8)
            .add("name", name)
            .add("session_key", sessionKey)
            .add("value", value)
        val body = bodyBuilder.build()

        // データ送信
        val appId = APP_ID.lowercase()
        // As in the other form posts, the app id goes as a separate call argument rather than a
        // form field.
        val execute = apiInterface.uploadLog(authorizedKey, appId, body).execute()
        Log.d("result code: ${execute.code()}, message: ${execute.message()}")

        // Same status mapping as the health uploads: 200 succeeds whatever the reply body holds,
        // 422/460 return the server's message, and any other code returns the unknown-error text.
        return when (execute.code()) {
            200 -> {
                val resultBody = execute.body()?.string()
                val jsonData = resultBody?.let { JSONObject(it) }
                Log.d("jsonData: $jsonData")

                Result(true, null, null)
            }
            422, 460 -> {
                val errorBody = execute.errorBody()?.string()
                val jsonData = errorBody?.let { JSONObject(it) }
                Log.d("message: ${jsonData?.get("message")}")
                val message = jsonData?.get("message") as String?
                Result(false, message, null)
            }

            else -> {
                Log.d("unknown error")
                Result(false, MDPContext.context?.getString(R.string.error_message_unknown), null)
            }
        }
    }

    // endregion
}
