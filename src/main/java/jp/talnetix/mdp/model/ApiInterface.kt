/*
 * Declares the mdpweb endpoints the app calls as a Retrofit service interface, so Retrofit builds
 * the implementation from the annotations and the base URL of the Retrofit instance that creates
 * it. The endpoints cover a liveness ping and starting, finishing and cancelling calls for a
 * reservation alias. They also cover the front version check, push and video-call token
 * registration, PIN issuing and image upload. The rest upload vital readings and logs and fetch
 * device sync data. Each method turns its arguments into path segments, headers, query parameters
 * or a request body.
 */
package jp.talnetix.mdp.model

import okhttp3.FormBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method except ping sends the fixed header os: android, and those that also list accept:
 * application/json ask for a JSON reply. Authenticated calls take the authorized-key and app-id
 * header values as arguments, so callers pass them on each call; getPinCode takes only app-id, and
 * confirmFrontVersion takes neither. FormBody bodies are sent form-encoded, while
 * confirmFrontVersion accepts any RequestBody, whose content type the caller sets. A returned Call
 * sends nothing until execute() or enqueue() runs, and each Call runs once. In deviceSync a null
 * lastSyncDate is left out of the query string.
 */
interface ApiInterface {
    /**
     * 生存確認
     *
     *
     * mdpwebへpingを飛ばして生存確認
     */
    @GET("/")
    fun ping(): Call<ResponseBody>

    /**
     * 通話の開始
     *
     *
     * 通知先との通信を開始させるためmdpwebへのリクエスト実装
     */
    @Headers("os: android")
    @POST("/twilio/start-call/{omi_service_reservation_alias}")
    fun startCall(
        @Path("omi_service_reservation_alias") alias: String,
        @Header("authorized-key") authorization: String,
        @Header("app-id") appId: String
    ): Call<ResponseBody>

    /**
     * 通話の終了
     *
     *
     * 通知先との通信を終了させるためmdpwebへのリクエスト実装
     */
    @Headers("os: android")
    @POST("/twilio/finish-call/{omi_service_reservation_alias}")
    fun endCall(
        @Path("omi_service_reservation_alias") alias: String,
        @Header("authorized-key") authorization: String,
        @Header("app-id") appId: String
    ): Call<ResponseBody>

    /**
     * 通話の拒否
     *
     *
     * 通知先との通信を拒否させる
     */
    @Headers("os: android")
    @POST("twilio/cancel-call/{omi_service_reservation_alias}")
    fun rejectCall(
        @Path("omi_service_reservation_alias") alias: String,
        @Header("authorized-key") authorization: String,
        @Header("app-id") appId: String
    ): Call<ResponseBody>

    /**
     * FrontVersionの取得
     *
     *
     * FrontVersionの変更する必要があるかを判定する
     */
    @Headers("os: android")
    @POST("/linq-palette/front-version/confirm-front-versions")
    fun confirmFrontVersion(@Body params: RequestBody): Call<ResponseBody>

    /**
     * プッシュ通知の受信に必要なTokenの登録
     *
     *
     * プッシュ通知を受信に必要なToken情報をmdpwebに送信
     */
    @Headers("os: android")
    @POST("/linq-palette/mobile-push-token/store")
    fun registerPushToken(
      @Body params: FormBody,
      @Header("authorized-key") authorization: String,
      @Header("app-id") appId: String
    ): Call<ResponseBody>

    /**
     * ログイン用PINコードの発行
     */
    @Headers("accept: application/json", "os: android")
    @POST("/mpp/login/issue-pin-code")
    fun getPinCode(@Body params: FormBody, @Header("app-id") appId: String): Call<ResponseBody>

    /**
     * Unlike the other methods this is a suspend function returning Response, so it must be called
     * from a coroutine and sends the request as soon as it is invoked. A non-2xx status still
     * returns normally, so callers check isSuccessful() and read errorBody() themselves. Network
     * failures are thrown as exceptions instead of being returned.
     */
    @Headers("os: android")
    @POST("/api/user-image-upload")
    suspend fun userImageUpload(
        @Body params: FormBody,
        @Header("authorized-key") authorization: String,
        @Header("app-id") appId: String
        ): Response<ResponseBody>

    /**
     * 血圧の同期
     *
     *
     * デバイスから取得した血圧データをmdpwebへ送信する
     */
    @Headers("accept: application/json", "os: android")
    @POST("/kcp/patient-record-blood-pressures")
    fun uploadBloodPressureData(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>

    /**
     * 体温の送信
     *
     *
     * デバイスから取得した体温データをmdpwebへ送信する
     */
    @Headers("accept: application/json", "os: android")
    @POST("/kcp/patient-record-body-temperatures")
    fun uploadBodyTemperatureData(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>

    /**
     * 体重の送信
     *
     *
     * デバイスから取得した体重データをmdpwebへ送信する
     */
    @Headers("accept: application/json", "os: android")
    @POST("/kcp/patient-record-body-weights")
    fun uploadBodyWeightData(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>

    /**
     * 血糖値の同期
     *
     *
     * デバイスから取得した血糖値データをmdpwebへ送信する
     */
    @Headers("accept: application/json", "os: android")
    @POST("/kcp/patient-record-blood-glucose")
    fun uploadBloodGlucoseData(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>

    /**
     * 歩数の同期
     *
     *
     * デバイスから取得した歩数データをmdpwebへ送信する
     */
    @Headers("accept: application/json", "os: android")
    @POST("/kcp/patient-record-walk-steps")
    fun uploadWalkSteps(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>

    /**
     * 歩数リストの同期
     *
     *
     * デバイスから取得した歩数リストをmdpwebへ送信する
     */
    @Headers("accept: application/json", "os: android")
    @POST("/kcp/bulk-patient-record-walk-steps")
    fun uploadWalkStepList(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>

    /**
     * デバイス同期
     *
     *
     * デバイス同期
     */
    @Headers("accept: application/json", "os: android")
    @GET("/kcp/device-linkage-settings/sync")
    fun deviceSync(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Query("patient_alias") patientAlias: String,
        @Query("start_sync_date") startSyncDate: String,
        @Query("end_sync_date") endSyncDate: String,
        @Query("last_sync_date") lastSyncDate: String?,
        @Query("table_name") tableName: String
    ): Call<ResponseBody>

    // ビデオ通話に必要なDeviceTokenの登録
    @Headers("os: android")
    @POST("/twilio/device-token/user")
    fun uploadVideoCallDeviceToken(
        @Body params: FormBody,
        @Header("authorized-key") authorization: String,
        @Header("app-id") appId: String
    ): Call<ResponseBody>

    // ログアップロード
    @Headers("accept: application/json", "os: android")
    @POST("/api/dev-survey/client-application")
    fun uploadLog(
        @Header("authorized-key") authorizedKey: String,
        @Header("app-id") appId: String,
        @Body params: FormBody
    ): Call<ResponseBody>
}
