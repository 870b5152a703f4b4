/*
 * Answers a web mini app's request for one kind of health record for a patient over a date range.
 * It checks the JSON arguments, loads that record type from the server and Google Fit, and replies
 * by running a JavaScript response in the WebView. A one-permit semaphore makes requests run one
 * at a time. executeTask takes the permit on a background coroutine. It is given back when
 * subExecuteTask rejects the input, or in the matching sendResponse method once the reply is
 * posted. Each process method launches its own coroutine that loads data, filters the stored
 * records by updated date, uploads the kept ones and then calls
 * UpdateHealthDataHandler.notifyUpdate.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.Semaphore

import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerBLE.DeviceTarget
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.data.WalkStepsRecord
import jp.talnetix.mdp.model.googlefit.BloodGlucose
import jp.talnetix.mdp.model.googlefit.BloodPressure
import jp.talnetix.mdp.model.googlefit.BodyTemperature
import jp.talnetix.mdp.model.googlefit.BodyWeight
import jp.talnetix.mdp.model.googlefit.FitActionRequestCode
import jp.talnetix.mdp.model.googlefit.GetHealthDataResponseData
import jp.talnetix.mdp.model.googlefit.GetHealthDataResponseRequest
import jp.talnetix.mdp.model.googlefit.GoogleFitHelper
import jp.talnetix.mdp.model.googlefit.UpdateHealthDataData
import jp.talnetix.mdp.model.googlefit.UpdateHealthDataRequest
import jp.talnetix.mdp.model.googlefit.WalkSteps
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log.Companion.d
import jp.talnetix.mdp.util.MDPApplication
import jp.talnetix.mdp.util.addDays
import jp.talnetix.mdp.util.addSeconds
import jp.talnetix.mdp.util.toDate
import jp.talnetix.mdp.util.toString

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONObject

/**
 * Shared request handler. The semaphore belongs to the instance, so the one-at-a-time rule holds
 * only while callers go through getInstance.
 */
class GetHealthDataHandler : RequestHandler {


    enum class Name(val value: String) {
        Number("number"),
    }


    companion object {
        const val name = "getHealthData"

        private var instance: GetHealthDataHandler? = null

        /**
         * Creates the shared handler lazily with double-checked locking. The unlocked read skips
         * the lock once an instance exists. The second read inside synchronized stops two threads
         * that both saw null from each building their own handler.
         */
        fun getInstance(): GetHealthDataHandler {
            var inst = instance
            if (inst == null) {
                synchronized(this) {
                    inst = instance
                    if (inst == null) {
                        inst = GetHealthDataHandler()
                        instance = inst
                    }
                }
            }
            return inst!!
        }
    }

    /**
     * Starts with one permit, so at most one getHealthData request is processed at a time. Later
     * calls wait in executeTask until the running request releases it.
     */
    private val semaphore = Semaphore(1)

    /**
     * Gives back the request permit from outside the normal flow. Semaphore.release adds a permit
     * even when none is held, so calling this while no request runs lets two requests proceed
     * together.
     */
    fun releaseSemaphore() {
        d()
        semaphore.release()
    }

    /**
     * Returns at once. Validation, the semaphore wait and the loading all run on a
     * Default-dispatcher coroutine, so the calling thread is never held up.
     */
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        d()

        GlobalScope.launch(Dispatchers.Default) {
            executeTask(webView, data, miniAppHandler)
        }
    }

    private fun executeTask(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {

        d("wait: $data")
        // Blocks this pool thread (it does not suspend) until the permit is free. From here on,
        // every path in subExecuteTask must end in a release, or every later request waits
        // forever.
        semaphore.acquire()
        d("go: $data")

        subExecuteTask(webView, data, miniAppHandler)
    }

    private fun subExecuteTask(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        d()

        // Asks HomeActivity to show the Google sign-in screen on the main thread, but only when a
        // key is stored, Fit access is not granted and the never-show flag is false. The request
        // goes on without waiting for the user. If the activity is not a HomeActivity, nothing is
        // shown.
        if ((!DataManager.authorizedKey.isNullOrEmpty()) &&
            (!GoogleFitHelper.isGranted(miniAppHandler.activity)) &&
            (!DataManager.neverDontShowGoogleOAuthScreen)
        ) {
            GlobalScope.launch(Dispatchers.Main) {
                (miniAppHandler.activity as? HomeActivity)?.showGoogleOAuthScreen()
            }
        }




        // Each early return below logs the reason to the mini app console and releases the permit
        // first.
        if (data == null) {
            miniAppHandler.addConsoleLog("no value")

            semaphore.release()
            return
        }
        d("value:$data")

        // org.json optString gives an empty string for a missing key, so isNullOrEmpty rejects
        // both an absent and a blank value.
        val start = data.optString(HealthDataKeys.Start.rawValue)
        if (start.isNullOrEmpty()) {
            miniAppHandler.addConsoleLog("getHealthData: no start")

            semaphore.release()
            return
        }

        val end = data.optString(HealthDataKeys.End.rawValue)
        if (end.isNullOrEmpty()) {
            miniAppHandler.addConsoleLog("getHealthData: no end")

            semaphore.release()
            return
        }

        val target = data.optString(HealthDataKeys.Target.rawValue)
        if (target.isNullOrEmpty()) {
            miniAppHandler.addConsoleLog("getHealthData: no target")

            semaphore.release()
            return
        }

        val patientAlias = data.optString(HealthDataKeys.PatientAlias.rawValue)
        if (patientAlias.isNullOrEmpty()) {

            miniAppHandler.addConsoleLog("getHealthData: no patientAlias")

            semaphore.release()
            return
        }


        // Both dates are parsed here only to check them. The process methods parse the same
        // strings again with the same format and rely on this check for their non-null assertions.
        val startDate = start.toDate(DateFormat.FULL_HYPHEN)
        if (startDate == null) {
            miniAppHandler.addConsoleLog("getHealthData: unsupported start")

            semaphore.release()
            return
        }
        val endDate = end.toDate(DateFormat.FULL_HYPHEN)
        if (endDate == null) {
            miniAppHandler.addConsoleLog("getHealthData: unsupported end")

            semaphore.release()
            return
        }


        // The target string picks the record type. Each known branch hands the held permit to its
        // process method, whose sendResponse releases it. Only an unknown target releases it here.
        when (target) {
            "walkSteps" -> {
                processWalkSteps(patientAlias, start, end, webView, miniAppHandler)
            }

            "bloodPressure" -> {

                processBloodPressure(patientAlias, start, end, webView, miniAppHandler)
            }

            "bodyWeight" -> {

                processBodyWeight(patientAlias, start, end, webView, miniAppHandler)
            }

            "bloodGlucose" -> {
                processBloodGlucose(patientAlias, start, end, webView, miniAppHandler)
            }

            "bodyTemperature" -> {
                processBodyTemperature(patientAlias, start, end, webView, miniAppHandler)
            }

            else -> {
                miniAppHandler.addConsoleLog("getHealthData: unsupported [$target]")

                semaphore.release()
            }
        }
    }


    /**
     * Returns right away. The coroutine refreshes the range from the server and Google Fit, reads
     * the stored glucose records, and puts each kept record in the reply and uploads it. It then
     * answers the page and notifies UpdateHealthDataHandler.
     */
    private fun processBloodGlucose(
        patientAlias: String,
        startString: String,
        endString: String,
        webView: WebView,
        miniAppHandler: MiniAppHandler
    ) {
        d()

        val startDate = startString.toDate(DateFormat.FULL_HYPHEN)!!
        val endDate = endString.toDate(DateFormat.FULL_HYPHEN)!!

        // Taken before the loads start. A record is kept only if its updated date is null or not
        // earlier than this instant. For example, a record updated at 10:00:00 is skipped when
        // nowDate is 10:00:05.
        val nowDate = Date()

        val dataList = ArrayList<BloodGlucose>()

        GlobalScope.launch(Dispatchers.Default) {
            // The server load and the Fit read run in this order on this coroutine, before the
            // stored records are read.
            NetworkManager.loadBloodGlucoseData(patientAlias, startString, endString, null)


            GoogleFitHelper.performActionForBloodGlucoseWithRequestCode(
                patientAlias,
                FitActionRequestCode.READ_DATA, startDate, endDate
            )

            val records =
                DataManagerHealthRecord.getBloodGlucoseRecords(patientAlias, startDate, endDate)
            d("pressureRecords: ${records?.size}")

            // When the record query returns null, the loop is skipped and the page still gets a
            // reply with an empty data list.
            if(records != null){
                for (record in records) {
                    d("${record.measuredDate}, level: ${record.bloodSugarLevel}, meal: ${record.mealTimingValue}")

                    // NOTE: updatedAt がnullだったらスルー
                    val updatedAt = record.updatedDate
                    // A null updatedAt falls through, so records with no updated date are always
                    // kept.
                    if (updatedAt != null) {
                        if (updatedAt < nowDate) {
                            d("no update: $updatedAt")
                            continue
                        }
                    }



                    val data = BloodGlucose()
                    data.date =
                        if (record.measuredDate != null)
                            // Dates are formatted with FULL_HYPHEN, the same format the start and
                            // end arguments must be in.
                            record.measuredDate!!.toString(DateFormat.FULL_HYPHEN) else null
                    data.method = record.method
                    data.level = record.bloodSugarLevel
                    data.meal = record.mealTimingValue

                    dataList.add(data)

                    // ヘルスケアデータをアップロード
                    val networkData = NetworkManager.BloodGlucoseData(
                        record.measuredDate!!,
                        patientAlias,
                        MDPApplication.instance.androidId(),
                        "",
                        record.bloodSugarLevel,
                        record.measuredTimingValue,
                        record.mealTimingValue,
                        record.recordAlias
                    )
                    // One upload call per kept record, made in loop order before the reply is
                    // sent.
                    NetworkManager.uploadBloodGlucoseData(networkData)


                }


            }


            val responseData = GetHealthDataResponseData<BloodGlucose>()
            responseData.data = dataList
            responseData.dataMax = 1 // TODO: どこまで取得したら対応になるのか？ 一旦ずっと1で返す
            responseData.dataNumber = 1
            responseData.target = "bloodGlucose"
            responseData.patientAlias = patientAlias

            val responseRequest = GetHealthDataResponseRequest<BloodGlucose>()
            responseRequest.getHealthData = responseData


            // Sending the reply releases the permit, so the next queued request can start while
            // notifyUpdate below is still running.
            sendResponseBloodGlucose(webView, responseRequest, miniAppHandler)


            // Success is passed as a fixed true, whatever the uploads returned.
            UpdateHealthDataHandler.getInstance().notifyUpdate(
                patientAlias, true,
                startDate, endDate, DeviceTarget.BloodGlucose
            )
        }
    }

    private fun sendResponseBloodGlucose(
        webView: WebView,
        responseRequest: GetHealthDataResponseRequest<BloodGlucose>,
        miniAppHandler: MiniAppHandler
    ) {
        d()

        // Serializes the reply with kotlinx Json and wraps it through createResponse into script
        // text. The evaluation is posted to the WebView's thread because this runs on a background
        // coroutine. The permit is released right after posting, not after the script has run.
        val jsonData = Json.encodeToString(responseRequest)
        val response = MiniAppHandler.createResponse(jsonData)
        miniAppHandler.addConsoleLog("response: $response")

        webView.post {
            webView.evaluateJavascript(response, null)
        }

        semaphore.release()

    }


    // 血圧
    private fun processBloodPressure(
        patientAlias: String,
        startString: String,
        endString: String,
        webView: WebView,
        miniAppHandler: MiniAppHandler
    ) {
        // Same flow as blood glucose, except that Google Fit is read for both blood pressure and
        // heart rate before the stored records are taken.
        d()

        val startDate = startString.toDate(DateFormat.FULL_HYPHEN)!!
        val endDate = endString.toDate(DateFormat.FULL_HYPHEN)!!

        val nowDate = Date()

        val dataList = ArrayList<BloodPressure>()

        GlobalScope.launch(Dispatchers.Default) {
                NetworkManager.loadBloodPressureData(patientAlias, startString, endString, null)


                GoogleFitHelper.performActionForBloodPressureWithRequestCode(
                    patientAlias,
                    FitActionRequestCode.READ_DATA, startDate, endDate
                )

                // The second Fit read fills heart rate. record.heartRate feeds both the reply's
                // rate field and the upload.
                GoogleFitHelper.performActionForHeartRateWithRequestCode(
                    patientAlias,
                    FitActionRequestCode.READ_DATA, startDate, endDate
                )

                val records =
                    DataManagerHealthRecord.getBloodPressureRecord(patientAlias, startDate, endDate)
                d("pressureRecords: ${records?.size}")

                if(records != null){
                    for (record in records) {
                        // NOTE: updatedAt がnullだったらスルー
                        val updatedAt = record.updatedDate
                        if (updatedAt != null) {
                            if (updatedAt < nowDate) {
                                d("no update: $updatedAt")
                                continue
                            }
                        }

                        d("${record.measuredDate}, high: ${record.pressureHigh}, low: ${record.pressureLow}, rate: ${record.heartRate}")

                        val data = BloodPressure()
                        data.date =
                            if (record.measuredDate != null)
                                record.measuredDate!!.toString(DateFormat.FULL_HYPHEN) else null
                        data.method = record.method
                        data.max = record.pressureHigh
                        data.min = record.pressureLow
                        data.rate = record.heartRate
                        // ihb is copied as stored, both into the reply and into the upload data.
                        data.ihb = record.ihb

                        dataList.add(data)


                        // ヘルスケアデータをアップロード
                        val networkData = NetworkManager.BloodPressureData(
                            record.measuredDate!!,
                            patientAlias,
                            MDPApplication.instance.androidId(),
                            "",
                            record.pressureHigh,
                            record.pressureLow,
                            record.heartRate,
                            record.ihb,
                            record.recordAlias
                        )
                        NetworkManager.uploadBloodPressureData(networkData)


                    }


                }


                val responseData = GetHealthDataResponseData<BloodPressure>()
                responseData.data = dataList
                responseData.dataMax = 1 // TODO: どこまで取得したら対応になるのか？ 一旦ずっと1で返す
                responseData.dataNumber = 1
                responseData.target = "bloodPressure"
                responseData.patientAlias = patientAlias

                val responseRequest = GetHealthDataResponseRequest<BloodPressure>()
                responseRequest.getHealthData = responseData


                sendResponseBloodPressure(webView, responseRequest, miniAppHandler)


                UpdateHealthDataHandler.getInstance().notifyUpdate(
                    patientAlias,
                    true,
                    startDate,
                    endDate,
                    DeviceTarget.BloodPressure
                )
        }

    }

    private fun sendResponseBloodPressure(
        webView: WebView,
        responseRequest: GetHealthDataResponseRequest<BloodPressure>,
        miniAppHandler: MiniAppHandler
    ) {
        d()

        // Same steps as sendResponseBloodGlucose: encode, wrap, log, post the evaluation, then
        // release the permit.
        val jsonData = Json.encodeToString(responseRequest)
        val response = MiniAppHandler.createResponse(jsonData)
        miniAppHandler.addConsoleLog("response: $response")

        webView.post {
            webView.evaluateJavascript(response, null)
        }

        semaphore.release()

    }


    private fun processBodyTemperature(
        patientAlias: String,
        startString: String,
        endString: String,
        webView: WebView,
        miniAppHandler: MiniAppHandler
    ) {
        // Same flow as blood glucose, for body temperature, with a single Google Fit read.
        d()

        val startDate = startString.toDate(DateFormat.FULL_HYPHEN)!!
        val endDate = endString.toDate(DateFormat.FULL_HYPHEN)!!

        val nowDate = Date()

        val dataList = ArrayList<BodyTemperature>()

        GlobalScope.launch(Dispatchers.Default) {
                NetworkManager.loadBodyTemperatureData(patientAlias, startString, endString, null)


                GoogleFitHelper.performActionForBodyTemperatureWithRequestCode(
                    patientAlias,
                    FitActionRequestCode.READ_DATA, startDate, endDate
                )

                val records =
                    DataManagerHealthRecord.getBodyTemperatureRecord(patientAlias, startDate, endDate)
                d("temperatureRecords: ${records?.size}")

                if(records != null){
                    for (record in records) {
                        // NOTE: updatedAt がnullだったらスルー
                        val updatedAt = record.updatedDate
                        if (updatedAt != null) {
                            if (updatedAt < nowDate) {
                                d("no update: $updatedAt")
                                continue
                            }
                        }

                        d("${record.measuredDate}, bodyTemperature: ${record.bodyTemperature}")

                        val data = BodyTemperature()
                        data.date =
                            if (record.measuredDate != null)
                                record.measuredDate!!.toString(DateFormat.FULL_HYPHEN) else null
                        data.method = record.method
                        // Only the temperature value and the method go to the page. The upload
                        // adds the device id and the record alias.
                        data.temperature = record.bodyTemperature
                        dataList.add(data)


                        // ヘルスケアデータをアップロード
                        val networkData = NetworkManager.BodyTemperatureData(
                            record.measuredDate!!,
                            patientAlias,
                            MDPApplication.instance.androidId(),
                            "",
                            record.bodyTemperature,
                            record.recordAlias
                        )
                        NetworkManager.uploadBodyTemperatureData(networkData)


                    }


                }



                val responseData = GetHealthDataResponseData<BodyTemperature>()
                responseData.data = dataList
                responseData.dataMax = 1 // TODO: どこまで取得したら対応になるのか？ 一旦ずっと1で返す
                responseData.dataNumber = 1
                responseData.target = "bodyTemperature"
                responseData.patientAlias = patientAlias

                val responseRequest = GetHealthDataResponseRequest<BodyTemperature>()
                responseRequest.getHealthData = responseData


                sendResponseBodyTemperature(webView, responseRequest, miniAppHandler)


                UpdateHealthDataHandler.getInstance().notifyUpdate(
                    patientAlias,
                    true,
                    startDate,
                    endDate,
                    DeviceTarget.BodyTemperature
                )
        }

    }

    private fun sendResponseBodyTemperature(
        webView: WebView,
        responseRequest: GetHealthDataResponseRequest<BodyTemperature>,
        miniAppHandler: MiniAppHandler
    ) {
        d()

        // Encodes, posts the evaluation to the WebView thread, then releases the permit without
        // waiting for the script to run.
        val jsonData = Json.encodeToString(responseRequest)
        val response = MiniAppHandler.createResponse(jsonData)
        miniAppHandler.addConsoleLog("response: $response")

        webView.post {
            webView.evaluateJavascript(response, null)
        }

        semaphore.release()

    }


    private fun processBodyWeight(
        patientAlias: String,
        startString: String,
        endString: String,
        webView: WebView,
        miniAppHandler: MiniAppHandler
    ) {
        // Same flow as blood glucose, except that Google Fit is read for both body weight and body
        // fat, because each record carries both values.
        d()

        val startDate = startString.toDate(DateFormat.FULL_HYPHEN)!!
        val endDate = endString.toDate(DateFormat.FULL_HYPHEN)!!

        val nowDate = Date()

        val dataList = ArrayList<BodyWeight>()

        GlobalScope.launch(Dispatchers.Default) {
                NetworkManager.loadBodyWeightData(patientAlias, startString, endString, null)


                GoogleFitHelper.performActionForBodyWeightWithRequestCode(
                    patientAlias,
                    FitActionRequestCode.READ_DATA, startDate, endDate
                )

                GoogleFitHelper.performActionForBodyFatWithRequestCode(
                    patientAlias,
                    FitActionRequestCode.READ_DATA, startDate, endDate
                )

                val records =
                    DataManagerHealthRecord.getBodyWeightRecord(patientAlias, startDate, endDate)
                d("weightRecords: ${records?.size}")

            if(records != null){
                for (record in records) {
                    d("${record.measuredDate}, bodyWeight: ${record.bodyWeight}, bodyFat: ${record.bodyFat}")

                    // NOTE: updatedAt がnullだったらスルー
                    val updatedAt = record.updatedDate
                    if (updatedAt != null) {
                        if (updatedAt < nowDate) {
                            d("no update: $updatedAt")
                            continue
                        }
                    }

                    val data = BodyWeight()
                    data.date =
                        if (record.measuredDate != null)
                            record.measuredDate!!.toString(DateFormat.FULL_HYPHEN) else null
                    data.method = record.method
                    data.weight = record.bodyWeight
                    // Fat may be set alongside weight. The record type decides whether either
                    // value can be absent.
                    data.fat = record.bodyFat

                    dataList.add(data)

                    // ヘルスケアデータをアップロード
                    val networkData = NetworkManager.BodyWeightData(
                        record.measuredDate!!,
                        patientAlias,
                        MDPApplication.instance.androidId(),
                        "",
                        record.bodyFat,
                        record.bodyWeight,
                        record.recordAlias
                    )
                    // BodyWeightData here takes fat before weight in its arguments. Swapping them
                    // changes which value the server receives.
                    NetworkManager.uploadBodyWeightData(networkData)

                }

            }


            val responseData = GetHealthDataResponseData<BodyWeight>()
            responseData.data = dataList
            responseData.dataMax = 1 // TODO: どこまで取得したら対応になるのか？ 一旦ずっと1で返す
            responseData.dataNumber = 1
            responseData.target = "bodyWeight"
            responseData.patientAlias = patientAlias

            val responseRequest = GetHealthDataResponseRequest<BodyWeight>()
            responseRequest.getHealthData = responseData


            sendResponseBodyWeight(webView, responseRequest, miniAppHandler)


            UpdateHealthDataHandler.getInstance().notifyUpdate(
                patientAlias, true,
                startDate, endDate, DeviceTarget.BodyWeight
            )
        }

    }

    private fun sendResponseBodyWeight(
        webView: WebView,
        responseRequest: GetHealthDataResponseRequest<BodyWeight>,
        miniAppHandler: MiniAppHandler
    ) {
        d()

        // Encodes, posts the evaluation to the WebView thread, then releases the permit.
        val jsonData = Json.encodeToString(responseRequest)
        val response = MiniAppHandler.createResponse(jsonData)
        miniAppHandler.addConsoleLog("response: $response")

        webView.post {
            webView.evaluateJavascript(response, null)
        }

        semaphore.release()

    }


    private fun processWalkSteps(
        patientAlias: String,
        startString: String,
        endString: String,
        webView: WebView,
        miniAppHandler: MiniAppHandler
    ) {
        // Unlike the other process methods, this one can answer without loading anything, and it
        // stores a pending UpdateHealthDataRequest on UpdateHealthDataHandler.
        d("startString: $startString, endString: $endString")

        val startDate = startString.toDate(DateFormat.FULL_HYPHEN)!!
        val endDate = endString.toDate(DateFormat.FULL_HYPHEN)!!

        val nowDate = Date()

        val dataList = ArrayList<WalkSteps>()

        // Pending request with isSendServer set to 0. It is stored only when Fit access is
        // missing. The granted path stores a copy with the value 1.
        val requestData = UpdateHealthDataData()
        requestData.isSendServer = 0
        requestData.start = startString
        requestData.end = endString
        requestData.target = "walkStep"
        requestData.patientAlias = patientAlias

        val request = UpdateHealthDataRequest()
        request.updateHealthData = requestData

        // Without Fit access, nothing is loaded. The pending request is stored and an empty reply
        // with dataMax 0 is sent on this thread, which also releases the permit.
        if (!GoogleFitHelper.isGranted()) {
            UpdateHealthDataHandler.requestData = request

            val responseData = GetHealthDataResponseData<WalkSteps>()
            responseData.data = dataList
            responseData.dataMax = dataList.size
            responseData.dataNumber = 1
            responseData.target = "walkSteps"
            responseData.patientAlias = patientAlias

            val responseRequest = GetHealthDataResponseRequest<WalkSteps>()
            responseRequest.getHealthData = responseData


            sendResponseWalkSteps(webView, responseRequest, miniAppHandler)

            return
        }

        GlobalScope.launch(Dispatchers.Default) {

            NetworkManager.loadStepsData(patientAlias, startString, endString, null)

            // Read Google Fit in 90-day windows, going back from endDate until startDate is covered
            var fitStartDate = endDate.addDays(-90).addSeconds(1)
            // Worked example for a 200-day range ending at E. The windows are E-90d+1s to E, then
            // E-180d+1s to E-90d, then start to E-180d. The third window starts before start, so
            // it is clamped and the loop stops after three reads. Neighbouring windows are one
            // second apart and do not overlap.
            var fitEndDate = endDate

                do {
                    // Clamps only the query start. fitStartDate itself keeps its unclamped value
                    // so the following hasNext test and shifts stay on the 90-day grid.
                    val queryStartDate = if (fitStartDate.before(startDate)) startDate else fitStartDate
                    d("$queryStartDate - $fitEndDate")
                    GoogleFitHelper.performActionForRequestCode(
                        patientAlias,
                        FitActionRequestCode.READ_DATA,
                        queryStartDate,
                        fitEndDate
                    )

                    // Checked before the shift. If the window reaches or passes start, this read
                    // is the last. When start is after end, there is exactly one read, from start
                    // to end.
                    val isHasNext = fitStartDate.after(startDate)
                    d("hasNext: $isHasNext")

                    fitStartDate = fitStartDate.addDays(-90)
                    fitEndDate = fitEndDate.addDays(-90)
                } while (isHasNext)

            val records =
                DataManagerHealthRecord.getWalkStepsRecords(patientAlias, startDate, endDate)

            // networkDataList is the chunk being filled. networkDataLists collects the finished
            // chunks for upload.
            var networkDataList = ArrayList<WalkStepsRecord>()
            val networkDataLists = mutableListOf<ArrayList<WalkStepsRecord>>()
            d("stepRecords: ${records?.size}")
            if (records != null) {

                for (record in records) {
                    // NOTE: updatedAt がnullだったらスルー
                    val updatedAt = record.updatedDate
                    if (updatedAt != null) {
                        if (updatedAt < nowDate) {
                            d("no update: $updatedAt")
                            continue
                        }
                    }


                    val data = WalkSteps()
                    data.date =
                        if (record.measuredDate != null)
                            record.measuredDate!!.toString(DateFormat.FULL_HYPHEN) else null
                    data.method = record.method
                    // The step count is converted to Int for the page. The upload sends the whole
                    // record unchanged.
                    data.value = record.steps.toInt()

                    dataList.add(data)

                    networkDataList.add(record)

                    // Split the upload into chunks of 168 records
                    if (networkDataList.size >= 168) {
                        // A full chunk is moved aside and a new one is started. For example, 400
                        // kept records give chunks of 168 and 168 here, plus 64 added after the
                        // loop.
                        networkDataLists.add(networkDataList)
                        networkDataList = ArrayList()
                    }
                }
            }

            // The same request fields as the not-granted path, but with isSendServer 1, stored
            // once the Fit reads and record filtering are done.
            val sentRequestData = UpdateHealthDataData()
            sentRequestData.isSendServer = 1
            sentRequestData.start = startString
            sentRequestData.end = endString
            sentRequestData.target = "walkStep"
            sentRequestData.patientAlias = patientAlias
            val sentRequest = UpdateHealthDataRequest()
            sentRequest.updateHealthData = sentRequestData

            UpdateHealthDataHandler.requestData = sentRequest

            val responseData = GetHealthDataResponseData<WalkSteps>()
            responseData.data = dataList
            // Unlike the other targets, dataMax is the real number of kept records, so 0 when none
            // are kept.
            responseData.dataMax = dataList.size
            responseData.dataNumber = 1
            responseData.target = "walkSteps"
            responseData.patientAlias = patientAlias

            val responseRequest = GetHealthDataResponseRequest<WalkSteps>()
            responseRequest.getHealthData = responseData



            // NOTE: ヘルスケアデータをアップロード
            if (networkDataList.size > 0) {

                // Only a non-empty remainder becomes a chunk, so every chunk has at least one
                // record, which first() in the upload log relies on.
                networkDataLists.add(networkDataList)
                networkDataList = ArrayList()
            }

                // Starts as true and is ANDed with each chunk's result, so one failed chunk makes
                // the notified success false. With no chunks it stays true.
                var successResult = true
                for (networkDataListSub in networkDataLists) {

                    // Chunks are uploaded one after another on this coroutine, and all of them
                    // finish before the reply is sent.
                    val result = NetworkManager.uploadStepsDataList(networkDataListSub)
                    d("uploadStepsDataList: [${networkDataListSub.first().measuredDate}] ${result.isSuccess}, ${result.message}")
                    successResult = (successResult && result.isSuccess)
                }


            // The reply, and with it the permit release, comes only after every chunk upload has
            // returned.
            sendResponseWalkSteps(webView, responseRequest, miniAppHandler)

            UpdateHealthDataHandler.getInstance().notifyUpdate(
                patientAlias,
                successResult,
                startDate,
                endDate,
                DeviceTarget.WalkSteps
            )

        }

    }

    private fun sendResponseWalkSteps(
        webView: WebView,
        responseRequest: GetHealthDataResponseRequest<WalkSteps>,
        miniAppHandler: MiniAppHandler
    ) {
        d()

        val jsonData = Json.encodeToString(responseRequest)
        val response = MiniAppHandler.createResponse(jsonData)
        miniAppHandler.addConsoleLog("response: $response")

        webView.post {
            // Unlike the other sendResponse methods, this passes a callback that logs the value
            // the script returns.
            webView.evaluateJavascript(response) { value ->
                d(value)
            }
        }


        // Released right after posting. On the not-granted path this runs on the calling thread
        // before processWalkSteps returns.
        semaphore.release()

    }

}
