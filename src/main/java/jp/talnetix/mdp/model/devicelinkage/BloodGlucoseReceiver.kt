/*
 * Turns a glucose meter's device-information and stored-record callbacks into local blood glucose
 * records and server uploads. The serial read from the device is saved, then loaded as part of the
 * lookup key for each reported measurement and measurement context. Each report is handled on the
 * main looper. It merges into any stored record with the same patient, sequence number and serial,
 * saves the result, and uploads only when such a record already existed. Uploads run in coroutines
 * and are collected under the receiver's lock until their count reaches the one given by
 * onNumberOfStoredRecords, when one combined result with the measured date range is announced.
 */
package jp.talnetix.mdp.model.devicelinkage

import android.os.Handler
import android.os.Looper
import java.math.BigDecimal
import java.util.Date
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurement
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurementContext
import jp.co.talratec.ble.device.NiproDevice
import jp.co.talratec.ble.service.NiproDeviceInformationService
import jp.co.talratec.ble.service.NiproGlucoseMeterService
import jp.talnetix.mdp.minihandler.UpdateHealthDataHandler
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.data.BloodGlucoseRecord
import jp.talnetix.mdp.model.data.MeasurementMethod
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BloodGlucoseReceiver : NiproDeviceInformationService.DeviceInformationCallback,
    NiproGlucoseMeterService.StoreRecordsCallback {
    init {
        Log.d()
    }

    /**
     * Number of finished uploads that closes a batch, set by onNumberOfStoredRecords. While it is
     * 0, as before any count arrives, every finished upload reports on its own, since a list of
     * size 1 is already at least 0.
     */
    var measurementSize: Int = 0

    /**
     * Filled by the upload coroutines and emptied after each batch report and at each new count,
     * under this receiver's lock, since uploads finish on several threads.
     */
    var uploadRecordList = ArrayList<BloodGlucoseRecord>()
    /**
     * Upload outcomes in the same order as uploadRecordList; both are appended together inside one
     * lock, so index i of each belongs to the same upload.
     */
    var uploadResultList = ArrayList<Boolean>()

    override fun onManufacturerNameRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onModelNumberRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onSerialNumberRead(value: String?) {
        Log.d("value: $value")
        // Both report callbacks load the serial saved here, using it in the key for finding an
        // existing record and as the record's serial code.
        NiproDevice.saveSerialNumber(MDPContext.getContext(), value)

        NiproDevice.setSequenceNumber(1)
    }

    override fun onHardwareRevisionRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onFirmwareRevisionRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onSoftwareRevisionRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onNumberOfStoredRecords(nRecords: Int) {
        Log.d("nRecords: $nRecords")

        // Starts a new batch: this count becomes the threshold checked after each upload, and
        // previously collected uploaded records and their results are dropped.
        synchronized(this) {
            measurementSize = nRecords

            uploadRecordList.clear()
            uploadResultList.clear()
        }
    }

    override fun onReportNumberOfStoredRecords(number: Int) {
        Log.d("number: $number")
    }

    override fun onReportMeasurement(measurement: NiproGlucoseMeasurement?) {
        Log.d("measurement: ${measurement?.glucoseConcentration}")

        if (measurement == null) {
            Log.d("no measurement")
            return
        }

        val deviceId = NiproDevice.loadDeviceName(MDPContext.getContext())
        val serialCode = NiproDevice.loadSerialNumber(MDPContext.getContext()) ?: ""
        val sequenceNumber = measurement.sequenceNumber

        // Lookup, save and upload start run later on the main thread, and posts to the main looper
        // run in the order they were made. A measurement and a context for the same sequence
        // number are therefore processed in the order they were reported.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            Log.d("onReportMeasurement run() [${measurement.sequenceNumber}]")

            try {
                val patientAlias = DataManager.patientAlias ?: ""
                val measuredDate = measurement.baseTime

                val bloodGlucoseRecord = BloodGlucoseRecord()

                bloodGlucoseRecord.patientAlias = patientAlias
                bloodGlucoseRecord.measuredDate = measuredDate

                // The key is patient alias, sequence number and serial. A hit means this sequence
                // number was already reported once, for example by its measurement context.
                val targetRecord = DataManagerHealthRecord.getBloodGlucoseRecord(
                    patientAlias,
                    sequenceNumber,
                    serialCode
                )

                if (targetRecord != null) {
                    // Update
                    bloodGlucoseRecord.copyFrom(targetRecord)
                    bloodGlucoseRecord.updatedDate = Date()
                } else {
                    // Create
                    bloodGlucoseRecord.createdDate = Date()
                    bloodGlucoseRecord.updatedDate = Date()
                }

                bloodGlucoseRecord.method = MeasurementMethod.DeviceLinkage.rawValue
                bloodGlucoseRecord.deviceId = deviceId
                bloodGlucoseRecord.serialCode = serialCode
                bloodGlucoseRecord.sequenceNumber = sequenceNumber

                // The value is scaled by 100000 from its string form, so the printed decimal
                // digits are multiplied. For example, 0.0012 becomes 120.0000, which toInt turns
                // into 120. Any fraction left after scaling is dropped, so 0.0012345 gives 123.
                val bigDecimalValue = BigDecimal(measurement.glucoseConcentration.toString())
                // 取得した値から指定されたフォーマットで血糖値(mg/dL)を算出
                val multiplier = BigDecimal(1000).multiply(BigDecimal(100))
                val product = bigDecimalValue.multiply(multiplier)
                Log.d("glucoseConcentration: " + product.toInt())

                // The high limit is checked before the low one. A hit on either stores the
                // record's fixed limit constant instead of the measured number.
                if (NiproDevice.isAbnormalValueOfHigh(product.toInt())) {
                    // Hi
                    bloodGlucoseRecord.bloodSugarLevel = BloodGlucoseRecord.LIMIT_BLOOD_SUGAR_HIGH
                } else if (NiproDevice.isAbnormalValueOfLow(product.toInt())) {
                    // Lo
                    bloodGlucoseRecord.bloodSugarLevel = BloodGlucoseRecord.LIMIT_BLOOD_SUGAR_LOW
                } else {
                    bloodGlucoseRecord.bloodSugarLevel = product.toInt()
                }

                // The record is saved whether it was created or updated, but only an update is
                // uploaded. The first report for a key therefore stays local until a second report
                // for the same key arrives.
                DataManagerHealthRecord.addBloodGlucoseRecord(bloodGlucoseRecord)

                if (targetRecord != null) {
                    // uploadBloodGlucoseData
                    uploadBloodGlucoseData(bloodGlucoseRecord)
                }
            } catch (e: NumberFormatException) {
                // Reached when BigDecimal cannot parse the concentration string, such as NaN or
                // Infinity. The record is then neither saved nor uploaded.
                Log.e(e.localizedMessage, e)
                e.printStackTrace()
            }
        }

    }

    override fun onReportMeasurementContext(measurementContext: NiproGlucoseMeasurementContext?) {
        Log.d("measurementContext: ${measurementContext?.sequenceNumber}")

        if (measurementContext == null) {
            Log.d("no measurementContext")
            return
        }

        val deviceId = NiproDevice.loadDeviceName(MDPContext.getContext())
        val serialCode = NiproDevice.loadSerialNumber(MDPContext.getContext())
        val sequenceNumber = measurementContext.sequenceNumber

        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            Log.d("onReportMeasurementContext run() [${measurementContext.sequenceNumber}]")

            try {
                val patientAlias = DataManager.patientAlias ?: ""

                val bloodGlucoseRecord = BloodGlucoseRecord()

                bloodGlucoseRecord.patientAlias = patientAlias

                val targetRecord = DataManagerHealthRecord.getBloodGlucoseRecord(
                    patientAlias,
                    sequenceNumber,
                    serialCode
                )

                if (targetRecord != null) {
                    // Update
                    bloodGlucoseRecord.copyFrom(targetRecord)
                    bloodGlucoseRecord.updatedDate = Date()
                } else {
                    // Create
                    bloodGlucoseRecord.createdDate = Date()
                    bloodGlucoseRecord.updatedDate = Date()
                }

                bloodGlucoseRecord.method = MeasurementMethod.DeviceLinkage.rawValue
                bloodGlucoseRecord.deviceId = deviceId
                bloodGlucoseRecord.serialCode = serialCode
                bloodGlucoseRecord.sequenceNumber = sequenceNumber
                // This path sets no level or measured date itself; the meal timing is the only
                // value taken from the context.
                bloodGlucoseRecord.mealTimingValue = measurementContext.meal.value

                DataManagerHealthRecord.addBloodGlucoseRecord(bloodGlucoseRecord)

                if (targetRecord != null) {
                    // uploadBloodGlucoseData
                    uploadBloodGlucoseData(bloodGlucoseRecord)
                }
            } catch (e: NumberFormatException) {
                Log.e(e.localizedMessage, e)
                e.printStackTrace()
            }
        }
    }

    private fun uploadBloodGlucoseData(bloodGlucoseRecord: BloodGlucoseRecord) {
        Log.d()

        // The !! throws on a null date. The date also seeds the start and end of the batch range.
        val measuredDate = bloodGlucoseRecord.measuredDate!!
        val patientAlias = bloodGlucoseRecord.patientAlias ?: ""
        val deviceId = bloodGlucoseRecord.deviceId ?: ""
        val serialCode = bloodGlucoseRecord.serialCode ?: ""
        val bloodSugarLevel = bloodGlucoseRecord.bloodSugarLevel
        val measuredTimingValue = bloodGlucoseRecord.measuredTimingValue
        val mealTimingValue = bloodGlucoseRecord.mealTimingValue
        val recordAlias = bloodGlucoseRecord.recordAlias
        val bloodGlucoseData = NetworkManager.BloodGlucoseData(
            measuredDate,
            patientAlias,
            deviceId,
            serialCode,
            bloodSugarLevel,
            measuredTimingValue,
            mealTimingValue,
            recordAlias
        )

        // The upload runs on the Default dispatcher, so the report callbacks return without
        // waiting for it and it finishes on a background thread.
        GlobalScope.launch(Dispatchers.Default) {
            val result = NetworkManager.uploadBloodGlucoseData(bloodGlucoseData)

            // This locks the same monitor as onNumberOfStoredRecords, so a count reset never
            // interleaves with the appends, the threshold check or the clearing.
            synchronized(this@BloodGlucoseReceiver) {
                uploadRecordList.add(bloodGlucoseRecord)
                uploadResultList.add(result.isSuccess)

                // Failed uploads count toward the threshold too. For example, with measurementSize
                // 3 the third finished upload triggers the report, and later uploads start a new
                // collection.
                if (uploadRecordList.size >= measurementSize) {
                    // 測定日時範囲取得
                    var startDate = measuredDate
                    var endDate = measuredDate

                    // Takes the minimum and maximum over every collected record. Dates 10:00,
                    // 09:00 and 11:00 give a start of 09:00 and an end of 11:00.
                    for (targetRecord in uploadRecordList) {
                        if (targetRecord.measuredDate!!.compareTo(startDate) < 0) {
                            startDate = targetRecord.measuredDate as Date
                        }
                        if (targetRecord.measuredDate!!.compareTo(endDate) > 0) {
                            endDate = targetRecord.measuredDate as Date
                        }
                    }

                    // 結果まとめる
                    var result = true

                    // Every outcome is ANDed together, so one failed upload among three makes the
                    // whole batch report false.
                    for (r in uploadResultList) {
                        result = result && r
                    }

                    // The alias passed comes from the record whose upload closed the batch.
                    UpdateHealthDataHandler.getInstance().notifyUpdate(
                        patientAlias,
                        result,
                        startDate,
                        endDate,
                        DataManagerBLE.DeviceTarget.BloodGlucose
                    )

                    // Cleared so the next upload starts a fresh batch against the same
                    // measurementSize.
                    uploadRecordList.clear()
                    uploadResultList.clear()
                }
            }
        }
    }
}
