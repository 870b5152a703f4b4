/*
 * Stores BLE device registrations and blood glucose guide values. Each model's device ID and name
 * are kept as strings in a shared preferences file, under keys built from the model's value
 * followed by the SubKey name. Guide records are kept in the default Realm, one per patient alias.
 * The enums turn stored strings back into constants through invoke lookups.
 */
package jp.talnetix.mdp.model

import io.realm.Realm
import io.realm.kotlin.where

import jp.talnetix.mdp.model.data.BloodGlucoseGuideRecord
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

/**
 * BLE接続管理データクラス
 */
object DataManagerBLE {

    private const val PREFERENCE_NAME = "mdp_preference_data"
    /**
     * May be null. The getters then return an empty string, while the setters and clearDevice
     * throw a RuntimeException.
     */
    private val preference = MDPContext.sharedPreferences(PREFERENCE_NAME)

    /**
     * BLEの種別定義
     */
    enum class DeviceType(val value: String) {
        Bluetooth("Bluetooth"),
        BluetoothLE("Bluetooth LE"),
        NFC("NFC");

        companion object {
            /**
             * The lookup matches on value, not on the constant name. DeviceType("Bluetooth LE")
             * gives BluetoothLE, and any unmatched string gives null.
             */
            operator fun invoke(value: String) = values().find { it.value == value }
        }
    }

    /**
     * デバイスのカテゴリー名称定義
     */
    enum class DeviceTarget(val value: String) {
        BloodGlucose("bloodGlucose"),
        BloodPressure("bloodPressure"),
        BodyTemperature("bodyTemperature"),
        BodyWeight("bodyWeight"),
        WalkSteps("walkSteps");

        companion object {
            operator fun invoke(value: String) = values().find { it.value == value }
        }
    }

    /**
     * デバイスのカテゴリー項目定義
     */
    enum class SubKey {
        ID,
        NAME
    }

    /**
     * デバイスの型番定義
     */
    enum class ModelName(val value: String) {
        CareFastLink("CareFastLink"),
        UA651BLE("UA-651BLE"),
        UC352BLE("UC-352BLE"),
        UC421BLE("UC-421BLE"),
        UT201BLE("UT-201BLE");

        companion object {
            /**
             * UA651BLE's value is "UA-651BLE", so ModelName("UA651BLE") returns null.
             */
            operator fun invoke(value: String) = ModelName.values().find { it.value == value }
        }
    }

    /**
     * お手本基準値を取得
     * @return BloodGlucoseGuideRecord お手本表示の基準値
     */
    fun getBloodGlucoseGuide(patientAlias: String): BloodGlucoseGuideRecord? {
        Log.d()
        Realm.getDefaultInstance().use { realm ->
            val record = realm.where<BloodGlucoseGuideRecord>()
                .equalTo("patientAlias", patientAlias)
                .findFirst()
            // A copy, since the Realm is closed when use ends.
            return record?.let { realm.copyFromRealm(it) }
        }
    }
    /**
     * お手本基準値を保存
     * @param record お手本表示の基準値
     * @return なし
     */
    fun setBloodGlucoseGuide(record: BloodGlucoseGuideRecord) {
        Log.d()
        Realm.getDefaultInstance().use { realm ->
            val stored = realm.where<BloodGlucoseGuideRecord>()
                .equalTo("patientAlias", record.patientAlias)
                .findFirst()
            // Takes the stored id for this alias so that copyToRealmOrUpdate overwrites that row
            // instead of adding a second one. This changes the caller's record object.
            if (stored != null) {
                record.id = stored.id
            }
            // An id of 0 means the alias has no stored record yet, so the id comes from
            // createNewId before the record is saved.
            if (record.id == 0L) {
                record.id = record.createNewId()
            }
            realm.executeTransaction {
                it.copyToRealmOrUpdate(record)
            }
        }
    }

    /**
     * 登録デバイスをクリア
     * @param target 種別名
     * @return なし
     */
    fun clearDevice(target: ModelName) {
        Log.d()
        val editor = preference?.edit()
            ?: throw RuntimeException("MyContext should be initialized!")
        // Keys join the model value and the SubKey name. For UA651BLE they are "UA-651BLEID" and
        // "UA-651BLENAME". Clearing writes empty strings, so the getters read a cleared device the
        // same as one that was never set.
        editor.putString("${target.value}${SubKey.ID.name}", "")
        editor.putString("${target.value}${SubKey.NAME.name}", "")
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * 登録デバイスIDを取得
     * @param target 端末種別
     * @return string デバイスID
     */
    fun getDeviceId(target: ModelName): String {
        Log.d()
        // Returns an empty string when the key is missing or the preferences are unavailable.
        return preference?.getString("${target.value}${SubKey.ID.name}", "") ?: ""
    }

    /**
     * 登録デバイス名を取得
     * @param target 端末種別
     * @return string デバイス名
     */
    fun getDeviceName(target: ModelName): String {
        Log.d()
        return preference?.getString("${target.value}${SubKey.NAME.name}", "") ?: ""
    }

    /**
     * デバイスID及びデバイス名を保存
     * @param target 端末種別
     * @param id 端末ＩＤ
     * @param name デバイス名
     * @return なし
     */
    fun setDevice(target: ModelName, id: String, name: String) {
        Log.d()
        val editor = preference?.edit()
            ?: throw RuntimeException("MyContext should be initialized!")
        editor.putString("${target.value}${SubKey.ID.name}", id)
        editor.putString("${target.value}${SubKey.NAME.name}", name)
        // Both keys are saved in one edit, so the ID and name are applied together.
        editor.apply()
    }

    /**
     * 最終のシーケンス番号を取得
     * @param serialNumber シーケンス番号を取得する対象のシリアル番号
     * @return Int 有効シーケンス番号（現在は常に0）
     */
    fun getLastSequenceNumber(serialNumber: String): Int {
        Log.d()
        // TODO: シーケンス番号をpreferenceに保存するよう処理を実装
        return 0
    }

    /**
     * 最終のシーケンス番号を保存
     * @param serialNumber シーケンス番号を保存する対象のシリアル番号
     * @return なし
     */
    fun setLastSequenceNumber(serialNumber: String) {
        Log.d()
        // TODO: シーケンス番号をpreferenceに保存するよう処理を実装
    }
}
