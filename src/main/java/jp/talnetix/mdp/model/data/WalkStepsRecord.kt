/*
 * Stores one step-count measurement as a Realm object keyed by a numeric id. copyFrom duplicates
 * every persisted field from another record, and createNewId picks the next id by reading the
 * highest stored id from the default Realm. The companion constants spell out the field names as
 * strings.
 */
package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.talnetix.mdp.util.Log

open class WalkStepsRecord : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var measuredDate: Date? = null
    var createdDate: Date? = null
    var updatedDate: Date? = null
    /**
     * Kept as MeasurementMethod's raw value and defaults to Manual.
     */
    var method = MeasurementMethod.Manual.rawValue
    var patientAlias: String? = null
    var recordAlias: String? = null
    var steps = 0.0

    /**
     * Overwrites all eight fields, including the primary key id, with those of record.
     */
    fun copyFrom(record: WalkStepsRecord) {
        Log.d()
        id = record.id
        measuredDate = record.measuredDate
        createdDate = record.createdDate
        updatedDate = record.updatedDate
        method = record.method
        patientAlias = record.patientAlias
        recordAlias = record.recordAlias
        steps = record.steps
    }

    /**
     * Returns the highest stored id plus one, or 1 when no record exists. For example, stored ids
     * 3, 5 and 9 give 10.
     */
    fun createNewId(): Long {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // The id is read before close, since a managed object cannot be read after it.
        val latest = realm.where(WalkStepsRecord::class.java)?.sort("id", Sort.DESCENDING)?.findFirst()?.id
        realm.close()
        return if (latest != null)
            latest + 1 // 最後のIDに+1
        else
            1             // 最初のIDを作成
    }

    companion object {
        @Ignore
        const val KEY_ID = "id"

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
        const val KEY_STEPS = "steps"
    }
}
