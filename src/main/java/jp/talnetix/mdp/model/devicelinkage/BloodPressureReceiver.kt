/*
 * Turns each blood pressure reading from a UA651BLE monitor into a local record and uploads it at
 * once. The outcome is announced with the reading's own time as both start and end of the updated
 * range. Device-information callbacks only log, except the serial read, which saves the serial
 * that each later reading loads into its record. Unlike the glucose receiver, there is no
 * batching, no lookup of an existing record and no shared state, and the record is built on the
 * calling thread.
 */
package jp.talnetix.mdp.model.devicelinkage

import jp.co.talratec.ble.device.UA651BLEDevice
import jp.co.talratec.ble.device.UA651BLEMeasurement
import jp.co.talratec.ble.service.UA651BLEDeviceInformationService
import jp.talnetix.mdp.minihandler.UpdateHealthDataHandler
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.data.BloodPressureRecord
import jp.talnetix.mdp.model.data.MeasurementMethod
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BloodPressureReceiver : UA651BLEMeasurement.MeasurementCallback,
    UA651BLEDeviceInformationService.DeviceInformationCallback {
    init {
        Log.d()
    }

    override fun addMeasurement(measurement: UA651BLEMeasurement) {
        Log.d("${measurement.time}, ${measurement.high}, ${measurement.low}, ${measurement.pulse}")

        val patientAlias = DataManager.patientAlias ?: ""
        val measuredDate = measurement.time

        val bloodPressureRecord = BloodPressureRecord()

        bloodPressureRecord.patientAlias = patientAlias
        bloodPressureRecord.measuredDate = measuredDate

        bloodPressureRecord.method = MeasurementMethod.DeviceLinkage.rawValue
        bloodPressureRecord.deviceId = UA651BLEDevice.loadDeviceName(MDPContext.getContext())
        bloodPressureRecord.serialCode = UA651BLEDevice.loadSerialNumber(MDPContext.getContext())

        bloodPressureRecord.pressureHigh = measurement.high
        bloodPressureRecord.pressureLow = measurement.low
        bloodPressureRecord.heartRate = measurement.pulse
        bloodPressureRecord.ihb = if (measurement.isDeletedIrregularData) 1 else 0

        DataManagerHealthRecord.addBloodPressureRecord(bloodPressureRecord)

        // The record is saved before this point, and the upload values are read back from it, so
        // the server gets the stored values. The !! throws after the save if the reading had no
        // time.
        val storedMeasuredDate = bloodPressureRecord.measuredDate!!
        val storedPatientAlias = bloodPressureRecord.patientAlias ?: ""
        val deviceId = bloodPressureRecord.deviceId ?: ""
        val serialCode = bloodPressureRecord.serialCode ?: ""
        val pressureHigh = bloodPressureRecord.pressureHigh
        val pressureLow = bloodPressureRecord.pressureLow
        val heartRate = bloodPressureRecord.heartRate
        val ihb = bloodPressureRecord.ihb
        val recordAlias = bloodPressureRecord.recordAlias
        val bloodPressureData = NetworkManager.BloodPressureData(
            measuredDate = storedMeasuredDate,
            patientAlias = storedPatientAlias,
            deviceId = deviceId,
            serialCode = serialCode,
            pressureHigh = pressureHigh,
            pressureLow = pressureLow,
            heartRate = heartRate,
            ihb = ihb,
            recordAlias = recordAlias
        )

        // Each reading gets its own coroutine and its own notifyUpdate call with start and end
        // equal to the reading time. The alias passed is the one read from DataManager, which is
        // empty when DataManager has none.
        GlobalScope.launch(Dispatchers.Default) {
            val result = NetworkManager.uploadBloodPressureData(bloodPressureData)

            UpdateHealthDataHandler.getInstance().notifyUpdate(
                patientAlias,
                result.isSuccess,
                measuredDate,
                measuredDate,
                DataManagerBLE.DeviceTarget.BloodPressure
            )
        }
    }

    override fun onManufacturerNameRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onModelNumberRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onSerialNumberRead(value: String?) {
        Log.d("value: $value")
        // addMeasurement loads this saved value into each record's serial code.
        UA651BLEDevice.saveSerialNumber(MDPContext.getContext(), value)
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
}
