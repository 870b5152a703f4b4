/*
 * Turns each reading from a UC352 BLE scale into a BodyWeightRecord, stores it locally, then
 * uploads it on a background coroutine and reports success or failure through
 * UpdateHealthDataHandler. Device-information callbacks only log their values, apart from the
 * serial number, which is persisted. Each later measurement reads that stored serial, so readings
 * taken before onSerialNumberRead fires carry any serial stored earlier.
 */
package jp.talnetix.mdp.model.devicelinkage

import jp.co.talratec.ble.device.UC352BLEDevice
import jp.co.talratec.ble.device.UC352BLEMeasurement
import jp.co.talratec.ble.service.UC352BLEDeviceInformationService
import jp.talnetix.mdp.minihandler.UpdateHealthDataHandler
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.data.BodyWeightRecord
import jp.talnetix.mdp.model.data.MeasurementMethod
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BodyWeightScaleReceiver() : UC352BLEMeasurement.MeasurementCallback, UC352BLEDeviceInformationService.DeviceInformationCallback {
    init {
        Log.d()

    }

    // region UC352BLEMeasurement.MeasurementCallback
    @Synchronized
    override fun addMeasurement(measurement: UC352BLEMeasurement) {
        // @Synchronized on this instance makes concurrent callbacks create and save records in
        // turn; the network upload is not covered by the lock.
        Log.d("${measurement.time}, ${measurement.weight}")

        // A null patient alias is replaced by an empty string, shared by the record, the upload
        // and the notification.
        val patientAlias = DataManager.patientAlias ?: ""

        val measuredDate = measurement.time
        val record = BodyWeightRecord()
        record.patientAlias = patientAlias
        record.measuredDate = measuredDate
        record.method = MeasurementMethod.DeviceLinkage.rawValue
        // Name and serial are loaded from stored device data, not from the measurement.
        record.deviceId = UC352BLEDevice.loadDeviceName(MDPContext.getContext())
        record.serialCode =  UC352BLEDevice.loadSerialNumber(MDPContext.getContext())
        // The measurement supplies only weight, so body fat is always recorded and uploaded as
        // 0.0.
        record.bodyFat = 0.0
        record.bodyWeight = measurement.weight
        // Saving before uploading means the local record survives a failed upload.
        DataManagerHealthRecord.addBodyWeightRecord(record)

        // measuredDate!! depends on the field having been assigned from measurement.time above.
        val data = NetworkManager.BodyWeightData(
                record.measuredDate!!,
                record.patientAlias ?: "",
                record.deviceId ?: "",
                record.serialCode ?: "",
                record.bodyFat,
                record.bodyWeight,
                record.recordAlias
        )
        // The upload is launched on GlobalScope with the Default dispatcher, so it continues after
        // addMeasurement returns and notifies with the same timestamp as start and end.
        GlobalScope.launch(Dispatchers.Default) {
            val result = NetworkManager.uploadBodyWeightData(data)
            UpdateHealthDataHandler.getInstance().notifyUpdate(patientAlias, result.isSuccess, measuredDate, measuredDate, DataManagerBLE.DeviceTarget.BodyWeight)
        }
    }
    // endregion

    // region UC352BLEDeviceInformationService.DeviceInformationCallback
    override fun onManufacturerNameRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onModelNumberRead(value: String?) {
        Log.d("value: $value")
    }

    override fun onSerialNumberRead(value: String?) {
        Log.d("value: $value")
        // Persisted so that subsequent records pick the serial up through loadSerialNumber.
        UC352BLEDevice.saveSerialNumber(MDPContext.getContext(), value)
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
