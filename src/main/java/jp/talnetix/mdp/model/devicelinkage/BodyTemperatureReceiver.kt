/*
 * Turns each reading from a UT201 BLE thermometer into a BodyTemperatureRecord, saves it locally,
 * then uploads it on a background coroutine and reports the upload result through
 * UpdateHealthDataHandler. The device-information callbacks only log what they read, except the
 * serial number, which is persisted. Later measurements pick up that serial through
 * loadSerialNumber, so a reading that arrives before onSerialNumberRead carries whatever serial
 * was stored earlier.
 */
package jp.talnetix.mdp.model.devicelinkage

import jp.co.talratec.ble.device.UT201BLEDevice
import jp.co.talratec.ble.device.UT201BLEMeasurement
import jp.co.talratec.ble.service.UT201BLEDeviceInformationService
import jp.talnetix.mdp.minihandler.UpdateHealthDataHandler
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.data.BodyTemperatureRecord
import jp.talnetix.mdp.model.data.MeasurementMethod
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BodyTemperatureReceiver() : UT201BLEMeasurement.MeasurementCallback, UT201BLEDeviceInformationService.DeviceInformationCallback {
    init {
        Log.d()

    }

    // region UT201BLEMeasurement.MeasurementCallback
    @Synchronized
    override fun addMeasurement(measurement: UT201BLEMeasurement) {
        // @Synchronized locks this receiver, so overlapping callbacks build and save records one
        // at a time; the upload below runs outside that lock.
        Log.d("${measurement.time}, ${measurement.temperature}")

        // A missing patient alias becomes an empty string, so the saved record, the upload and the
        // notification all use the same value.
        val patientAlias = DataManager.patientAlias ?: ""

        val measuredDate = measurement.time
        val record = BodyTemperatureRecord()
        record.patientAlias = patientAlias
        record.measuredDate = measuredDate
        record.method = MeasurementMethod.DeviceLinkage.rawValue
        // Both values come from device storage rather than the measurement itself.
        record.deviceId = UT201BLEDevice.loadDeviceName(MDPContext.getContext())
        record.serialCode =  UT201BLEDevice.loadSerialNumber(MDPContext.getContext())
        record.bodyTemperature = measurement.temperature
        // The local save happens before the upload starts, so the record is kept even when the
        // network call fails.
        DataManagerHealthRecord.addBodyTemperatureRecord(record)

        // The !! relies on measuredDate having just been set from measurement.time.
        val data = NetworkManager.BodyTemperatureData(
            record.measuredDate!!,
            record.patientAlias ?: "",
            record.deviceId ?: "",
            record.serialCode ?: "",
            record.bodyTemperature,
            record.recordAlias
        )
        // The GlobalScope job is bound to no lifecycle, so the upload outlives this call;
        // notifyUpdate then runs off the callback thread, with the measurement time as both ends
        // of the updated range.
        GlobalScope.launch(Dispatchers.Default) {
            val result = NetworkManager.uploadBodyTemperatureData(data)
            UpdateHealthDataHandler.getInstance().notifyUpdate(patientAlias, result.isSuccess, measuredDate, measuredDate, DataManagerBLE.DeviceTarget.BodyTemperature)
        }
    }
    // endregion

    // region UT201BLEDeviceInformationService.DeviceInformationCallback
    override fun onManufacturerNameRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onModelNumberRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onSerialNumberRead(value: String?) {
        Log.d("value: $value")
        // Saves the serial so that later addMeasurement calls read it back through
        // loadSerialNumber.
        UT201BLEDevice.saveSerialNumber(MDPContext.getContext(), value)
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
    // endregion
}
