/*
 * Realm record of glucose guide thresholds for one patientAlias, held as target, warning and
 * emergency low and high integers that default to 0, with new ids made by createNewId.
 */
package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import jp.talnetix.mdp.util.Log

open class BloodGlucoseGuideRecord : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var patientAlias: String = ""
    var targetLow: Int = 0
    var targetHigh: Int = 0
    var warningLow: Int = 0
    var warningHigh: Int = 0
    var emergencyLow: Int = 0
    var emergencyHigh: Int = 0

    /**
     * The KEY_ constants repeat the field names so that queries, such as the sort in createNewId,
     * can name fields by string. Renaming a field means updating its constant as well.
     */
    companion object {
        @Ignore
        const val KEY_ID = "id"
        @Ignore
        const val KEY_PATIENT_ALIAS = "patientAlias"
        @Ignore
        const val KEY_TARGET_LOW = "targetLow"
        @Ignore
        const val KEY_TARGET_HIGH = "targetHigh"
        @Ignore
        const val KEY_WARNING_LOW = "warningLow"
        @Ignore
        const val KEY_WARNING_HIGH = "warningHigh"
        @Ignore
        const val KEY_EMERGENCY_LOW = "emergencyLow"
        @Ignore
        const val KEY_EMERGENCY_HIGH = "emergencyHigh"
    }

    /**
     * Uses the same rule as in ApiResponseRecord, but counts over this table only: an empty table
     * gives 1, and a highest id of 41 gives 42.
     */
    fun createNewId(): Long {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // The id is read before close, since a managed object cannot be read after it.
        val last = realm.where(BloodGlucoseGuideRecord::class.java)
            .sort(KEY_ID, Sort.DESCENDING)
            .findFirst()?.id
        realm.close()
        return if (last != null) last + 1 else 1
    }
}
