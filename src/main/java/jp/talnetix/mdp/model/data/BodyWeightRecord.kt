/*
 * Stores one body weight measurement in Realm, with constants naming its fields for queries, and a
 * helper that finds the next local primary key from the highest stored id. A new record starts as
 * a manual entry unless method is changed after construction.
 */
package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.talnetix.mdp.util.Log

open class BodyWeightRecord : RealmObject() {

    companion object {
        @Ignore
        const val KEY_ID = "id"
        @Ignore
        const val KEY_ID_ON_SERVER = "idOnServer"
        @Ignore
        const val KEY_MEASURE_DATE = "measuredDate"
        @Ignore
        const val KEY_CREATED_DATE = "createdDate"
        @Ignore
        const val KEY_UPDATED_DATE = "updatedDate"
        @Ignore
        const val KEY_METHOD = "method"
        @Ignore
        const val KEY_PATIENT_ALIAS = "patientAlias"
        @Ignore
        const val KEY_RECORD_ALIAS = "recordAlias"
        @Ignore
        const val KEY_WEIGHT = "bodyWeight"
        @Ignore
        const val KEY_FAT = "bodyFat"
    }

    @PrimaryKey
    var id: Long = 0
    var idOnServer: Long = 0
    var measuredDate: Date? = null
    var createdDate: Date? = null
    var updatedDate: Date? = null
    var method: Int = 0
    var deviceId: String? = null
    var serialCode: String? = null
    var patientAlias: String? = null
    var recordAlias: String? = null
    var bodyFat: Double? = null
    var bodyWeight: Double = 0.toDouble()

    init {
        this.method = MeasurementMethod.Manual.rawValue
    }

    /**
     * Opens the default Realm, finds the record with the largest id and returns that id plus one,
     * or 1 when no record exists; with ids 1 to 7 stored it returns 8. The value is only read and
     * not reserved, so two calls before either record is saved return the same id.
     */
    fun createNewId(): Long {
        Log.d()
        val realm = Realm.getDefaultInstance()
        val latestRecord = realm.where(BodyWeightRecord::class.java).sort("id", Sort.DESCENDING).findFirst()

        // Read the managed record before its Realm is closed
        val newId: Long = if (latestRecord != null) {
            latestRecord.id + 1
        } else {
            1
        }
        realm.close()

        return newId
    }
}
