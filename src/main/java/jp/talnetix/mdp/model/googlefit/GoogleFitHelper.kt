/*
 * Imports Google Fit history for steps, glucose, blood pressure, heart rate, temperature, weight
 * and body fat over a time range into app health records tagged with a patient alias. Each measure
 * runs the same chain. A performAction method waits on a main-thread coroutine that checks
 * permission and calls a read method. The read method awaits a History API task and passes the
 * response to a print method, which hands each data set to a dump method that builds and saves
 * records. The mutable shared state is the stored activity, which isGranted(activity) or fitSignIn
 * must set first.
 */
package jp.talnetix.mdp.model.googlefit

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.concurrent.TimeUnit
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.data.BloodGlucoseRecord
import jp.talnetix.mdp.model.data.BloodPressureRecord
import jp.talnetix.mdp.model.data.BodyTemperatureRecord
import jp.talnetix.mdp.model.data.BodyWeightRecord
import jp.talnetix.mdp.model.data.MeasurementMethod
import jp.talnetix.mdp.model.data.WalkStepsRecord
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A singleton, so the activity stored by one caller is the one every later read uses, until
 * another caller passes a different activity.
 */
object GoogleFitHelper {

    /**
     * Set only by isGranted(activity) and fitSignIn. Every account and History client lookup
     * dereferences it with !!, so a read made before either call throws NullPointerException. That
     * exception is not an IllegalStateException, so the handlers in the read methods let it
     * through.
     */
    private var activity: Activity? = null

    /**
     * Built once on first use and shared by the permission check, the account lookup and the
     * sign-in request. Every data type a read method queries needs an entry here with read access,
     * or it is never part of what the user is asked to grant. The step aggregate type is listed
     * because queryFitnessData aggregates into it.
     */
    private val fitnessOptions: FitnessOptions by lazy {
        FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)
            .build()
    }

    /**
     * Stores the activity before checking, so this overload must run at least once before the
     * no-argument form and before any read method.
     */
    fun isGranted(activity: Activity): Boolean {
        this.activity = activity
        return oAuthPermissionsApproved()
    }

    /**
     * Relies on the activity stored by an earlier isGranted(activity) or fitSignIn call; every
     * performAction method checks permission through this form.
     */
    fun isGranted(): Boolean {
        return oAuthPermissionsApproved()
    }

    /**
     * Does nothing when every type in fitnessOptions is already granted. Otherwise it starts the
     * consent flow with the enum constant's ordinal as the request code, so the activity's result
     * handler receives that ordinal rather than the enum itself.
     */
    fun fitSignIn(activity: Activity, requestCode: FitActionRequestCode) {
        // Stored before the check because oAuthPermissionsApproved and getGoogleAccount both read
        // it.
        this.activity = activity
        if (!oAuthPermissionsApproved()) {
            GoogleSignIn.requestPermissions(
                activity,
                requestCode.ordinal,
                getGoogleAccount(),
                fitnessOptions)
        }
    }

    /**
     * True only when the account obtained for fitnessOptions already holds the access those
     * options describe.
     */
    private fun oAuthPermissionsApproved(): Boolean {
        return GoogleSignIn.hasPermissions(getGoogleAccount(), fitnessOptions)
    }

    /**
     * Fetched from the stored activity on every call rather than cached, so it follows whichever
     * activity was stored last.
     */
    private fun getGoogleAccount(): GoogleSignInAccount =
        GoogleSignIn.getAccountForExtension(activity!!, fitnessOptions)

    /**
     * Suspends the caller until the launched coroutine ends. The read runs under MainScope on the
     * main dispatcher, and its Boolean result is dropped, so to the caller a failed read and a
     * denied permission end the same way.
     */
    suspend fun performActionForBloodGlucoseWithRequestCode(
        patientAlias: String,
        requestCode: FitActionRequestCode,
        startTime: Date,
        endTime: Date
    ) {
        // Only READ_DATA triggers a read; any other request code goes straight to the final log.
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                // join() makes the caller wait for the whole read, including the saving of records
                // inside the success listener, before this method returns.
                MainScope().launch {
                    // A denied permission is only logged. No consent screen is started here, so
                    // fitSignIn has to be called separately to obtain access.
                    isGranted().let {
                        if (it) {
                            readBloodGlucoseData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    /**
     * Returns true once the response has been turned into saved records. Returns false when the
     * Fit task fails or when an IllegalStateException is raised while building or issuing the
     * request.
     */
    internal suspend fun readBloodGlucoseData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val bloodGlucoseDataReadRequest = queryBloodGlucoseData(startTime, endTime)
            // Bridges the Task callbacks into this suspend function. The success listener saves
            // every record before resume(true), so a true result means the records are already
            // written. Each listener resumes the continuation once.
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(bloodGlucoseDataReadRequest)
                    .addOnSuccessListener { response ->
                        printBloodGlucoseData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        // The failure's exception is discarded; only false reaches the caller.
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is turned into false; any other exception type propagates
            // to the caller.
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    /**
     * A raw read with no aggregation or bucketing. The response therefore carries data sets rather
     * than buckets, which printBloodGlucoseData handles in its second branch.
     */
    private fun queryBloodGlucoseData(startTime: Date, endTime: Date): DataReadRequest {
        return DataReadRequest.Builder()
            .read(HealthDataTypes.TYPE_BLOOD_GLUCOSE)
            .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Aggregated reads return buckets of data sets and raw reads return data sets directly, and
     * both paths feed the same dump method. A response with neither logs and stores nothing.
     */
    internal fun printBloodGlucoseData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpBloodGlucoseDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpBloodGlucoseDataSet(patientAlias, dataSet)
            }
        } else {
            Log.d("unknown")
        }
    }

    /**
     * Builds one BloodGlucoseRecord per data point and saves it whether or not any field parsed. A
     * point with an unreadable level therefore still yields a record with that field unset.
     */
    private fun dumpBloodGlucoseDataSet(patientAlias: String, dataSet: DataSet) {
        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            // The zone conversion only changes the logged text. Date.from returns the same instant
            // as the point's start time, so measuredDate keeps the exact millisecond value Fit
            // reported.
            val zDt = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                .atZone(ZoneId.systemDefault())
            val date = Date.from(zDt.toInstant())
            Log.d("zoneDate: $zDt")

            val record = BloodGlucoseRecord()
            record.measuredDate = date
            // updatedDate is the moment of import, not of measurement.
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            // Walks every field the point's data type declares. Each field is parsed inside its
            // own try, so one bad value is logged and the remaining fields still fill the record.
            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "blood_glucose_level" -> {
                            // Fit keeps the level in mmol/L, the app in whole mg/dL (1 mmol/L of
                            // glucose is 18 mg/dL), so 5.5 gives 99.
                            record.bloodSugarLevel = (value.toString().toDouble() * 18).roundToInt()
                        }
                        "temporal_relation_to_meal" -> {
                            // The meal relation arrives as an integer code. Going through Double
                            // and then Int accepts both "2" and "2.0" and yields 2.
                            record.mealTimingValue = value.toString().toDouble().toInt()
                        }
                        else -> {
                            Log.d("unsupported")
                            value.toString().toDouble()
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            // Saved once per data point, after all of its fields have been tried.
            DataManagerHealthRecord.addBloodGlucoseRecord(record)
        }

        Log.d("end")
    }

    /**
     * Same flow as the glucose variant, with the read handled by readBloodPressureData.
     */
    suspend fun performActionForBloodPressureWithRequestCode(
        patientAlias: String,
        requestCode: FitActionRequestCode,
        startTime: Date,
        endTime: Date
    ) {
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                MainScope().launch {
                    isGranted().let {
                        if (it) {
                            readBloodPressureData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    /**
     * Same contract as readBloodGlucoseData: true only after printBloodPressureData has saved the
     * records, false on task failure or IllegalStateException.
     */
    internal suspend fun readBloodPressureData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val bloodPressureDataReadRequest = queryBloodPressureData(startTime, endTime)
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(bloodPressureDataReadRequest)
                    .addOnSuccessListener { response ->
                        printBloodPressureData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    /**
     * Raw blood pressure points for the range in milliseconds, with no bucketing.
     */
    private fun queryBloodPressureData(startTime: Date, endTime: Date): DataReadRequest {
        return DataReadRequest.Builder()
            .read(HealthDataTypes.TYPE_BLOOD_PRESSURE)
            .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Same branching as printBloodGlucoseData; every data set found reaches
     * dumpBloodPressureDataSet.
     */
    internal fun printBloodPressureData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpBloodPressureDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpBloodPressureDataSet(patientAlias, dataSet)
            }
        } else {
            Log.d("unknown")
        }
    }

    /**
     * Builds one BloodPressureRecord per point and fills both pressures. It then copies heart rate
     * and ihb from a record already stored for that patient at the same date, and saves the
     * result.
     */
    private fun dumpBloodPressureDataSet(patientAlias: String, dataSet: DataSet) {

        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            val zDt = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                .atZone(ZoneId.systemDefault())
            val date = Date.from(zDt.toInstant())
            Log.d("zoneDate: $zDt")

            val record = BloodPressureRecord()
            record.measuredDate = date
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "blood_pressure_systolic" -> {
                            // toInt() truncates toward zero, so a systolic reading of 120.9
                            // becomes 120. The diastolic value below is handled the same way.
                            record.pressureHigh = value.toString().toDouble().toInt()
                        }
                        "blood_pressure_diastolic" -> {
                            record.pressureLow = value.toString().toDouble().toInt()
                        }
                        else -> {
                            Log.d("unsupported")
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            // 心拍数あったらあげる
            val heartRateDataLists = DataManagerHealthRecord.getBloodPressureRecord(
                patientAlias, date, date)
            // The lookup passes the point's own date as both start and end. Only the first match
            // is used, and heartRate and ihb stay unset when the list is null or empty.
            heartRateDataLists?.run {
                if (this.size > 0) {
                    record.heartRate = this.first()!!.heartRate
                    record.ihb = this.first()!!.ihb
                }
            }

            // Saved whether or not a match was found, so a pressure point is never dropped at this
            // step.
            DataManagerHealthRecord.addBloodPressureRecord(record)
        }

        Log.d("end")
    }

    /**
     * Same flow as the other measures, with the read handled by readHeartRateData.
     */
    suspend fun performActionForHeartRateWithRequestCode(
        patientAlias: String,
        requestCode: FitActionRequestCode,
        startTime: Date,
        endTime: Date
    ) {
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                MainScope().launch {
                    isGranted().let {
                        if (it) {
                            readHeartRateData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    /**
     * Same contract as the other read methods; true means printHeartRateData has finished with the
     * response.
     */
    internal suspend fun readHeartRateData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val heartRateDataReadRequest = queryHeartRateData(startTime, endTime)
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(heartRateDataReadRequest)
                    .addOnSuccessListener { response ->
                        printHeartRateData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    /**
     * Requests raw bpm points for the range; no aggregate heart rate type is used.
     */
    private fun queryHeartRateData(startTime: Date, endTime: Date): DataReadRequest {
        return DataReadRequest.Builder()
            .read(DataType.TYPE_HEART_RATE_BPM)
            .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Same branching as the other print methods; every data set found reaches
     * dumpHeartRateDataSet.
     */
    internal fun printHeartRateData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpHeartRateDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpHeartRateDataSet(patientAlias, dataSet)
            }
        } else {
            Log.d("unknown")
        }
    }

    /**
     * Heart rate has no record type of its own. Each bpm point goes into a BloodPressureRecord
     * that borrows its pressures and ihb from a record already stored at the same date.
     */
    private fun dumpHeartRateDataSet(patientAlias: String, dataSet: DataSet) {

        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            val zDt = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                .atZone(ZoneId.systemDefault())
            val date = Date.from(zDt.toInstant())
            Log.d("zoneDate: $zDt")

            val record = BloodPressureRecord()
            record.measuredDate = date
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "bpm" -> {
                            // A bpm of 72.8 is stored as 72 because toInt() truncates.
                            record.heartRate = dataPoint.getValue(field).toString().toDouble().toInt()
                        }
                        else -> {
                            Log.d("unsupported")
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            val bloodPressureRecords = DataManagerHealthRecord.getBloodPressureRecord(
                patientAlias, date, date)
            // The record is saved only inside this block. A heart-rate point with no blood
            // pressure record at that date is therefore discarded, so blood pressure has to be
            // imported first for heart rate to be kept.
            bloodPressureRecords?.run {
                if (this.size > 0) {
                    val bloodPressureRecord = this.first()!!
                    // Pressures and ihb are taken from the first match only, so the saved record
                    // pairs this point's bpm with that record's readings.
                    record.pressureHigh = bloodPressureRecord.pressureHigh
                    record.pressureLow = bloodPressureRecord.pressureLow
                    record.ihb = bloodPressureRecord.ihb
                    DataManagerHealthRecord.addBloodPressureRecord(record)
                }
            }
        }

        Log.d("end")
    }

    /**
     * Same flow as the other measures, with the read handled by readBodyTemperatureData.
     */
    suspend fun performActionForBodyTemperatureWithRequestCode(
            patientAlias: String,
            requestCode: FitActionRequestCode,
            startTime: Date,
            endTime: Date
    ) {
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                MainScope().launch {
                    isGranted().let {
                        if (it) {
                            readBodyTemperatureData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    /**
     * Same contract as the other read methods, returning false on task failure or
     * IllegalStateException.
     */
    internal suspend fun readBodyTemperatureData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val bodyTemperatureDataReadRequest = queryBodyTemperatureData(startTime, endTime)
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(bodyTemperatureDataReadRequest)
                    .addOnSuccessListener { response ->
                        printBodyTemperatureData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    private fun queryBodyTemperatureData(startTime: Date, endTime: Date): DataReadRequest {
        return DataReadRequest.Builder()
                .read(HealthDataTypes.TYPE_BODY_TEMPERATURE)
                .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
                .build()
    }

    /**
     * Same branching as the other print methods; every data set found reaches
     * dumpBodyTemperatureDataSet.
     */
    internal fun printBodyTemperatureData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpBodyTemperatureDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpBodyTemperatureDataSet(patientAlias, dataSet)
            }
        } else {
            Log.d("unknown")
        }
    }

    /**
     * One BodyTemperatureRecord per point, saved without any lookup of existing records.
     */
    private fun dumpBodyTemperatureDataSet(patientAlias: String, dataSet: DataSet) {
        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            val zDt = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                    .atZone(ZoneId.systemDefault())
            val date = Date.from(zDt.toInstant())
            Log.d("zoneDate: $zDt")

            val record = BodyTemperatureRecord()
            record.measuredDate = date
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "body_temperature" -> {
                            // Kept as a Double, so a reading of 36.6 stays 36.6 rather than being
                            // cut to an integer like the pressures.
                            record.bodyTemperature = dataPoint.getValue(field).toString().toDouble()
                        }
                        else -> {
                            Log.d("unsupported")
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            DataManagerHealthRecord.addBodyTemperatureRecord(record)
        }

        Log.d("end")
    }

    /**
     * Same flow as the other measures, with the read handled by readBodyWeightData.
     */
    suspend fun performActionForBodyWeightWithRequestCode(
        patientAlias: String,
        requestCode: FitActionRequestCode,
        startTime: Date,
        endTime: Date
    ) {
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                MainScope().launch {
                    isGranted().let {
                        if (it) {
                            readBodyWeightData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    /**
     * Same contract as the other read methods; true means every weight point has been saved.
     */
    internal suspend fun readBodyWeightData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val bodyWeightDataReadRequest = queryBodyWeightData(startTime, endTime)
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(bodyWeightDataReadRequest)
                    .addOnSuccessListener { response ->
                        printBodyWeightData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    private fun queryBodyWeightData(startTime: Date, endTime: Date): DataReadRequest {
        return DataReadRequest.Builder()
            .read(DataType.TYPE_WEIGHT)
            .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Same branching as the other print methods; every data set found reaches
     * dumpBodyWeightDataSet.
     */
    internal fun printBodyWeightData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpBodyWeightDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpBodyWeightDataSet(patientAlias, dataSet)
            }
        } else {
            Log.d("unknown")
        }
    }

    /**
     * Builds one BodyWeightRecord per weight point. It keeps any body fat already stored for that
     * date, and saves the record every time.
     */
    private fun dumpBodyWeightDataSet(patientAlias: String, dataSet: DataSet) {
        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            val zDt = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                .atZone(ZoneId.systemDefault())
            val date = Date.from(zDt.toInstant())
            Log.d("zoneDate: $zDt")

            val record = BodyWeightRecord()
            record.measuredDate = date
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "weight" -> {
                            // The weight Double is stored as reported, with no rounding.
                            record.bodyWeight = dataPoint.getValue(field).toString().toDouble()
                        }
                        else -> {
                            Log.d("unsupported")
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            // 体脂肪率は別データタイプでくるので既存の値を引き継ぐ
            val bodyWeightDataLists = DataManagerHealthRecord.getBodyWeightRecord(
                patientAlias, date, date)
            // Only the first matching record's bodyFat is copied. With no match, bodyFat stays
            // unset but the weight is still saved below.
            bodyWeightDataLists?.run {
                if (this.size > 0) {
                    record.bodyFat = this.first()!!.bodyFat
                }
            }
            DataManagerHealthRecord.addBodyWeightRecord(record)
        }

        Log.d("end")
    }

    /**
     * Same flow as the other measures, with the read handled by readBodyFatData.
     */
    suspend fun performActionForBodyFatWithRequestCode(
        patientAlias: String,
        requestCode: FitActionRequestCode,
        startTime: Date,
        endTime: Date
    ) {
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                MainScope().launch {
                    isGranted().let {
                        if (it) {
                            readBodyFatData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    /**
     * Same contract as the other read methods; true means printBodyFatData has finished with the
     * response.
     */
    internal suspend fun readBodyFatData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val bodyFatDataReadRequest = queryBodyFatData(startTime, endTime)
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(bodyFatDataReadRequest)
                    .addOnSuccessListener { response ->
                        printBodyFatData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    private fun queryBodyFatData(startTime: Date, endTime: Date): DataReadRequest {
        return DataReadRequest.Builder()
            .read(DataType.TYPE_BODY_FAT_PERCENTAGE)
            .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Same branching as the other print methods; every data set found reaches dumpBodyFatDataSet.
     */
    internal fun printBodyFatData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpBodyFatDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpBodyFatDataSet(patientAlias, dataSet)
            }
        } else {
            Log.d("unknown")
        }
    }

    /**
     * Body fat points reuse BodyWeightRecord, with bodyFat taken from the percentage field.
     */
    private fun dumpBodyFatDataSet(patientAlias: String, dataSet: DataSet) {
        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            val zDt = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                .atZone(ZoneId.systemDefault())
            val date = Date.from(zDt.toInstant())
            Log.d("zoneDate: $zDt")

            val record = BodyWeightRecord()
            record.measuredDate = date
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "percentage" -> {
                            // The percentage is kept as a Double, so 21.5 stays 21.5.
                            record.bodyFat = dataPoint.getValue(field).toString().toDouble()
                        }
                        else -> {
                            Log.d("unsupported")
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            // 体重は別データタイプでくるので、既存レコードがある場合のみ引き継いで保存する
            val bodyWeightDataLists = DataManagerHealthRecord.getBodyWeightRecord(
                patientAlias, date, date)
            // When the lookup returns null or an empty list, the point is dropped. Importing body
            // fat before weight for the same dates therefore keeps none of the fat values.
            bodyWeightDataLists?.run {
                if (this.size > 0) {
                    record.bodyWeight = this.first()!!.bodyWeight
                    DataManagerHealthRecord.addBodyWeightRecord(record)
                }
            }
        }

        Log.d("end")
    }

    /**
     * Step counterpart of the other performAction methods, with the read handled by
     * readHistoryData.
     */
    suspend fun performActionForRequestCode(
        patientAlias: String,
        requestCode: FitActionRequestCode,
        startTime: Date,
        endTime: Date
    ) {
        when (requestCode) {
            FitActionRequestCode.READ_DATA -> {
                MainScope().launch {
                    isGranted().let {
                        if (it) {
                            readHistoryData(patientAlias, startTime, endTime)
                        } else {
                            Log.i("permission check failed.")
                        }
                    }
                }.join()
            }
        }
        Log.d()
    }

    // Fitデータを読み出し、失敗したら false を返す
    internal suspend fun readHistoryData(patientAlias: String, startTime: Date, endTime: Date): Boolean {
        return try {
            val dataReadRequest = queryFitnessData(startTime, endTime)
            // On success printData has saved a WalkStepsRecord for every point in every bucket
            // before resume(true) runs.
            suspendCoroutine { continuation ->
                Fitness.getHistoryClient(activity!!, getGoogleAccount())
                    .readData(dataReadRequest)
                    .addOnSuccessListener { response ->
                        printData(patientAlias, response)
                        continuation.resume(true)
                    }
                    .addOnFailureListener {
                        continuation.resume(false)
                    }
            }
        } catch (e: IllegalStateException) {
            Log.d("exception: ${e.localizedMessage}")
            false
        }
    }

    // 生活歩数を1時間ごとのバケットで読み出す
    private fun queryFitnessData(startTime: Date, endTime: Date): DataReadRequest {
        // bucketByTime splits the range into consecutive one-hour buckets starting at startTime. A
        // range from 09:00 to 18:00 yields nine buckets, and each bucket's step total comes back
        // as aggregate points.
        return DataReadRequest.Builder()
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime.time, endTime.time, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Aggregated step reads come back in buckets, so the first branch is the usual path. Unlike
     * the other print methods, an empty response is not logged as unknown.
     */
    internal fun printData(patientAlias: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.isNotEmpty()) {
            Log.d("Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    dumpDataSet(patientAlias, dataSet)
                }
            }
        } else if (dataReadResult.dataSets.isNotEmpty()) {
            Log.d("Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(patientAlias, dataSet)
            }
        }

        Log.d()
    }

    private fun dumpDataSet(patientAlias: String, dataSet: DataSet) {

        Log.d("Data returned for Data type: ${dataSet.dataType.name}")

        for (dataPoint in dataSet.dataPoints) {
            Log.d("Data point:")
            Log.d("\tType: ${dataPoint.dataType.name}")
            Log.d("\tStart: ${dataPoint.getStartTime(TimeUnit.MILLISECONDS)}")
            Log.d("\tEnd: ${dataPoint.getEndTime(TimeUnit.MILLISECONDS)}")

            // Truncation in the device's zone moves the record to the start of the local hour. A
            // bucket point starting at 09:30 local is stored as 09:00, so buckets that do not
            // begin on the hour still land in hour slots.
            val truncatedDate = Instant.ofEpochMilli(dataPoint.getStartTime(TimeUnit.MILLISECONDS))
                .atZone(ZoneId.systemDefault()) // system default
                .truncatedTo(ChronoUnit.HOURS)
            Log.d("truncatedDate: $truncatedDate")

            val record = WalkStepsRecord()
            record.measuredDate = Date.from(truncatedDate.toInstant())
            record.updatedDate = Date()
            record.method = MeasurementMethod.Googlefit.rawValue
            record.patientAlias = patientAlias

            for (field in dataPoint.dataType.fields) {
                val name = field.name
                val value = dataPoint.getValue(field)

                Log.d("\tField: $name Value: $value")
                try {
                    when (name) {
                        "steps" -> {
                            // Steps arrive as an integer field, so a text such as "1234" becomes
                            // 1234.0. A decimal text fails toInt(), and steps is left unset after
                            // the exception is logged.
                            record.steps = dataPoint.getValue(field).toString().toInt().toDouble()
                        }
                        else -> {
                            Log.d("unsupported")
                        }
                    }
                } catch (e: Exception) {
                    Log.d("$e")
                }
            }

            // Saved for every point, including a point whose steps field failed to parse.
            DataManagerHealthRecord.addWalkStepsRecord(record)
        }

        Log.d("end")
    }
}
