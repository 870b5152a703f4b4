/*
 * Stores per-patient health measurements (walk steps, blood glucose, blood pressure, body
 * temperature, body weight) in the default Realm, and keeps one walk-steps sync timestamp in
 * shared preferences. Each add method looks for a stored record with the same patient and measured
 * date. If the compared values match, it returns without writing; otherwise it takes over that
 * record's id and any non-empty record alias, so the write lands on the existing row. Read methods
 * copy results out of Realm before closing, so callers get detached objects. Every method opens
 * and closes its own Realm instance, and none is held between calls.
 */
package jp.talnetix.mdp.model

import android.content.SharedPreferences
import io.realm.Realm
import io.realm.Sort
import java.util.Date
import jp.talnetix.mdp.model.data.BloodGlucoseRecord
import jp.talnetix.mdp.model.data.BloodPressureRecord
import jp.talnetix.mdp.model.data.BodyTemperatureRecord
import jp.talnetix.mdp.model.data.BodyWeightRecord
import jp.talnetix.mdp.model.data.WalkStepsRecord
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext
import jp.talnetix.mdp.util.dayBegin
import jp.talnetix.mdp.util.dayEnd

object DataManagerHealthRecord {

    private const val PREFERENCE_NAME = "mdp_preference_data"

    /**
     * Nullable: the getter below then yields null and the setter throws, so both depend on
     * MDPContext having been set up first.
     */
    private val preference = MDPContext.sharedPreferences(PREFERENCE_NAME)

    /**
     * Entry names are used verbatim as preference keys, so renaming an entry orphans the value
     * already saved under the old name.
     */
    enum class Key {
        LastSyncedDateWalkSteps
    }

    /**
     * 0 is the "unset" sentinel: assigning null stores 0, and any stored 0 (including a date
     * exactly at epoch 0) reads back as null.
     */
    var lastSyncedDateWalkSteps: Date?
        get() {
            Log.d()
            // If preference is null, timeMills is null, which is not equal to 0L, so control
            // reaches the let below and still returns null.
            val timeMills = preference?.getLong(Key.LastSyncedDateWalkSteps.name, 0)
            return if (timeMills == 0L) {
                null
            } else {
                timeMills?.let { Date(it) }
            }
        }
        set(value) {
            Log.d()

            val editor: SharedPreferences.Editor? = preference?.edit()

            // Unlike the getter, a missing preference is treated as an error here rather than
            // silently ignored.
            if (editor == null) {
                throw RuntimeException("MyContext should be initialized!")
            } else {
                editor.putLong(Key.LastSyncedDateWalkSteps.name, value?.time ?: 0)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after this sees the new value.
                editor.apply()
            }
        }

    fun addWalkStepsRecord(record: WalkStepsRecord) {

        Log.d("[${record.measuredDate}] ${record.steps} [${record.patientAlias}]")
        // A record without a measured date or patient alias is dropped silently, before any Realm
        // is opened.
        val date = record.measuredDate ?: return
        val patientAlias = record.patientAlias ?: return

        val realm = Realm.getDefaultInstance()
        // A match must have the same patient and exactly the same measured instant; records from
        // other times on the same day are separate rows.
        val match = realm.where(WalkStepsRecord::class.java)
            .equalTo("measuredDate", date)
            .equalTo("patientAlias", patientAlias)
            .findFirst()

        if (match != null) {
            // Only steps are compared; an identical count makes this a no-op, so the timestamps on
            // the stored row stay unchanged.
            if (match.steps == record.steps) {
                // same data
                Log.d("same data: ${record.measuredDate}")
                realm.close()
                return
            }
            // Reusing the stored id makes copyToRealmOrUpdate overwrite the matched row instead of
            // adding a second row for the same date.
            record.id = match.id
            val alias = match.recordAlias
            // A null or empty alias on the stored row leaves whatever alias the incoming record
            // already carries.
            if (!alias.isNullOrEmpty()) {
                record.recordAlias = alias
                Log.d("update: ${record.id} $alias")
            } else {
                Log.d("update: ${record.id} no record alias")
            }
        }

        // An id of 0 means none has been assigned yet, either from a match or by the caller.
        if (record.id == 0L) {
            record.id = record.createNewId()
        }

        // On the update path the stored createdDate is not copied over, so an incoming record
        // without one gets the current time, even when it replaces an older row.
        if (record.createdDate == null) {
            record.createdDate = Date()
        }

        record.updatedDate = Date()

        // Realm writes must run inside a transaction; the passed record itself stays unmanaged
        // after the copy.
        realm.executeTransaction { it.copyToRealmOrUpdate(record) }
        realm.close()
    }

    /**
     * Removes walk-steps rows for every patient, not just one.
     */
    fun deleteAllWalkStepsRecords() {

        Log.d()
        val realm = Realm.getDefaultInstance()
        val records = realm.where(WalkStepsRecord::class.java).findAll()
        Log.d("records size: ${records?.size}")

        // The result set is queried outside the transaction, but deleting from it counts as a
        // write, so that step must run inside one.
        realm.executeTransaction {
            records.deleteAllFromRealm()
        }

        realm.close()
    }

    /**
     * Returns null when either bound is null, and an empty array when nothing matches; results are
     * sorted by measured date, oldest first.
     */
    fun getWalkStepsRecords(patientAlias: String, from: Date?, to: Date?): Array<WalkStepsRecord>? {

        Log.d("[${patientAlias}] $from -> $to")
        if (from == null) return null
        if (to == null) return null

        // Only this query replaces its bounds with dayBegin/dayEnd; the other range queries use
        // the given dates as they are. The !! throws if either extension yields null.
        val beginDate = from.dayBegin!!
        val endDate = to.dayEnd!!

        Log.d("${beginDate} -> ${endDate}")
        val realm = Realm.getDefaultInstance()
        val found = realm.where(WalkStepsRecord::class.java)
            .greaterThanOrEqualTo("measuredDate", beginDate)
            .lessThanOrEqualTo("measuredDate", endDate)
            .equalTo("patientAlias", patientAlias)
            .sort("measuredDate", Sort.ASCENDING)
            .findAll()

        // Managed objects become invalid once the Realm is closed, so the results are copied out
        // first.
        val detached = realm.copyFromRealm(found)
        val results = detached.toTypedArray()
        realm.close()
        return results
    }

    /**
     * Unlike the range query, date is not null-checked and goes straight into equalTo; every row
     * with that exact instant is returned, so the array can hold more than one entry.
     */
    fun getWalkStepsRecord(patientAlias: String, date: Date?): Array<WalkStepsRecord>? {

        Log.d("[${patientAlias}], $date")

        val realm = Realm.getDefaultInstance()
        val found = realm.where(WalkStepsRecord::class.java)
            .equalTo("measuredDate", date)
            .equalTo("patientAlias", patientAlias)
            .findAll()

        val detached = realm.copyFromRealm(found)
        val results = detached.toTypedArray()
        realm.close()
        return results
    }

    fun addBloodGlucoseRecord(record: BloodGlucoseRecord) {

        Log.d("${record.measuredDate}, ${record.bloodSugarLevel}")

        val realm = Realm.getDefaultInstance()
        // Both bounds equal record.measuredDate, so this matches only that exact instant for the
        // patient; null alias or date are passed to the query unchecked.
        val match = realm.where(BloodGlucoseRecord::class.java)
            .equalTo("patientAlias", record.patientAlias)
            .greaterThanOrEqualTo("measuredDate", record.measuredDate)
            .lessThanOrEqualTo("measuredDate", record.measuredDate)
            .findFirst()

        if (match != null) {
            // Any difference in level, measured timing or meal timing counts as new data and leads
            // to an overwrite of the matched row.
            if (match.bloodSugarLevel == record.bloodSugarLevel &&
                match.measuredTimingValue == record.measuredTimingValue &&
                match.mealTimingValue == record.mealTimingValue) {
                // same data
                Log.d("same data: ${record.measuredDate}")
                realm.close()
                return
            }
            record.id = match.id
            val alias = match.recordAlias
            if (!alias.isNullOrEmpty()) {
                record.recordAlias = alias
                Log.d("update: ${record.id} $alias")
            } else {
                Log.d("update: ${record.id} no record alias")
            }
        }

        if (record.id == 0L) {
            record.id = record.createNewId()
        }

        if (record.createdDate == null) {
            record.createdDate = Date()
        }

        record.updatedDate = Date()

        realm.executeTransaction { it.copyToRealmOrUpdate(record) }
        realm.close()
    }

    fun deleteAllBloodGlucoseRecord() {

        Log.d()
        val realm = Realm.getDefaultInstance()
        val records = realm.where(BloodGlucoseRecord::class.java).findAll()
        Log.d("records size: ${records?.size}")

        realm.executeTransaction {
            records.deleteAllFromRealm()
        }

        realm.close()
    }

    /**
     * Finds one glucose row by patient, sequence number and serial code; returns a detached copy,
     * or null if no row matches.
     */
    fun getBloodGlucoseRecord(patientAlias: String,
                              sequenceNumber: Int, serialCode: String): BloodGlucoseRecord? {

        Log.d("$patientAlias: $sequenceNumber, $serialCode")
        val realm = Realm.getDefaultInstance()
        val data = realm.where(BloodGlucoseRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .equalTo("sequenceNumber", sequenceNumber)
            .equalTo("serialCode", serialCode)
            .findFirst()?.let { realm.copyFromRealm(it) }

        realm.close()
        return data
    }

    /**
     * Bounds are inclusive and used unchanged, and no sort is applied, so the order of the
     * returned array is not defined here.
     */
    fun getBloodGlucoseRecords(patientAlias: String, from: Date?, to: Date?): Array<BloodGlucoseRecord>? {

        Log.d("$patientAlias: $from -> $to")
        if (from == null) return null
        if (to == null) return null

        val realm = Realm.getDefaultInstance()
        val found = realm.where(BloodGlucoseRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .greaterThanOrEqualTo("measuredDate", from)
            .lessThanOrEqualTo("measuredDate", to)
            .findAll()

        val detached = realm.copyFromRealm(found)
        val results = detached.toTypedArray()
        realm.close()
        return results
    }

    fun addBloodPressureRecord(record: BloodPressureRecord) {

        Log.d("${record.measuredDate}, ${record.pressureHigh}, ${record.pressureLow}, ${record.heartRate}, ${record.ihb}")

        val realm = Realm.getDefaultInstance()

        val match = realm.where(BloodPressureRecord::class.java)
            .equalTo("patientAlias", record.patientAlias)
            .greaterThanOrEqualTo("measuredDate", record.measuredDate)
            .lessThanOrEqualTo("measuredDate", record.measuredDate)
            .findFirst()

        if (match != null) {
            // All four values (high, low, heart rate, ihb) must be equal to skip the write; a
            // change in any one of them updates the matched row.
            if (match.pressureHigh == record.pressureHigh &&
                match.pressureLow == record.pressureLow &&
                match.heartRate == record.heartRate &&
                match.ihb == record.ihb) {
                // same data
                Log.d("same data: ${record.measuredDate}")
                realm.close()
                return
            }
            record.id = match.id
            val alias = match.recordAlias
            if (!alias.isNullOrEmpty()) {
                record.recordAlias = alias
                Log.d("update: ${record.id} $alias")
            } else {
                Log.d("update: ${record.id} no record alias")
            }
        }

        if (record.id == 0L) {
            record.id = record.createNewId()
        }

        if (record.createdDate == null) {
            record.createdDate = Date()
        }

        record.updatedDate = Date()

        realm.executeTransaction { it.copyToRealmOrUpdate(record) }
        realm.close()
    }

    fun deleteAllBloodPressureRecord() {

        Log.d()
        val realm = Realm.getDefaultInstance()
        val records = realm.where(BloodPressureRecord::class.java).findAll()

        Log.d("records size: ${records?.size}")

        realm.executeTransaction {
            records.deleteAllFromRealm()
        }

        realm.close()
    }

    /**
     * Returns every matching row despite the singular name; returns null if either bound is null.
     */
    fun getBloodPressureRecord(patientAlias: String,
                               from: Date?, to: Date?): Array<BloodPressureRecord>? {

        Log.d("$patientAlias: $from -> $to")
        if (from == null) return null
        if (to == null) return null

        val realm = Realm.getDefaultInstance()
        val found = realm.where(BloodPressureRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .greaterThanOrEqualTo("measuredDate", from)
            .lessThanOrEqualTo("measuredDate", to)
            .findAll()

        val detached = realm.copyFromRealm(found)
        val results = detached.toTypedArray()
        realm.close()
        return results
    }

    fun addBodyTemperatureRecord(record: BodyTemperatureRecord) {

        Log.d("${record.measuredDate}, ${record.bodyTemperature}")

        // The !! throws when measuredDate is null, before the Realm is opened, whereas the other add
        // methods pass it to the query as is.
        val measuredDate = record.measuredDate!!
        val realm = Realm.getDefaultInstance()
        val match = realm.where(BodyTemperatureRecord::class.java)
            .equalTo("patientAlias", record.patientAlias)
            .greaterThanOrEqualTo("measuredDate", measuredDate)
            .lessThanOrEqualTo("measuredDate", measuredDate)
            .findFirst()

        if (match != null) {
            // Only the temperature value decides whether the incoming record is treated as a
            // duplicate.
            if (match.bodyTemperature == record.bodyTemperature) {
                // same data
                Log.d("same data: ${record.measuredDate}")
                realm.close()
                return
            }
            record.id = match.id
            val alias = match.recordAlias
            if (!alias.isNullOrEmpty()) {
                record.recordAlias = alias
                Log.d("update: ${record.id} $alias")
            } else {
                Log.d("update: ${record.id} no record alias")
            }
        }

        if (record.id == 0L) {
            record.id = record.createNewId()
        }

        if (record.createdDate == null) {
            record.createdDate = Date()
        }

        record.updatedDate = Date()

        realm.executeTransaction { it.copyToRealmOrUpdate(record) }
        realm.close()
    }

    /**
     * Deletes body-temperature rows for all patients in one transaction.
     */
    fun deleteAllBodyTemperatureRecord() {
        Log.d()
        val realm = Realm.getDefaultInstance()
        val records = realm.where(BodyTemperatureRecord::class.java).findAll()

        Log.d("records size: ${records?.size}")

        realm.executeTransaction {
            records.deleteAllFromRealm()
        }

        realm.close()
    }

    /**
     * Inclusive, unsorted range query; returns null for a missing bound and an empty array when
     * nothing matches.
     */
    fun getBodyTemperatureRecord(patientAlias: String, from: Date?, to: Date?): Array<BodyTemperatureRecord>? {

        Log.d("$patientAlias: $from -> $to")
        if (from == null) return null
        if (to == null) return null

        val realm = Realm.getDefaultInstance()
        val found = realm.where(BodyTemperatureRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .greaterThanOrEqualTo("measuredDate", from)
            .lessThanOrEqualTo("measuredDate", to)
            .findAll()

        val detached = realm.copyFromRealm(found)
        val results = detached.toTypedArray()
        realm.close()
        return results
    }

    fun addBodyWeightRecord(record: BodyWeightRecord) {

        Log.d("${record.measuredDate}, ${record.bodyWeight}, ${record.bodyFat}")

        val realm = Realm.getDefaultInstance()
        val match = realm.where(BodyWeightRecord::class.java)
            .equalTo("patientAlias", record.patientAlias)
            .greaterThanOrEqualTo("measuredDate", record.measuredDate)
            .lessThanOrEqualTo("measuredDate", record.measuredDate)
            .findFirst()

        if (match != null) {
            // Weight and body fat must both be equal to skip the write.
            if (match.bodyWeight == record.bodyWeight &&
                match.bodyFat == record.bodyFat) {
                // same data
                Log.d("same data: ${record.measuredDate}")
                realm.close()
                return
            }
            record.id = match.id
            val alias = match.recordAlias
            if (!alias.isNullOrEmpty()) {
                record.recordAlias = alias
                Log.d("update: ${record.id} $alias")
            } else {
                Log.d("update: ${record.id} no record alias")
            }
        }

        if (record.id == 0L) {
            record.id = record.createNewId()
        }

        if (record.createdDate == null) {
            record.createdDate = Date()
        }

        record.updatedDate = Date()

        realm.executeTransaction { it.copyToRealmOrUpdate(record) }
        realm.close()
    }

    /**
     * Deletes body-weight rows for all patients in one transaction.
     */
    fun deleteAllBodyWeightRecord() {

        Log.d()
        val realm = Realm.getDefaultInstance()
        val records = realm.where(BodyWeightRecord::class.java).findAll()

        Log.d("records size: ${records?.size}")

        realm.executeTransaction {
            records.deleteAllFromRealm()
        }

        realm.close()
    }

    /**
     * Like the other unsorted range reads, it returns detached copies, so callers may keep them
     * after the Realm is closed.
     */
    fun getBodyWeightRecord(patientAlias: String, from: Date?, to: Date?): Array<BodyWeightRecord>? {

        Log.d("$patientAlias: $from -> $to")
        if (from == null) return null
        if (to == null) return null

        val realm = Realm.getDefaultInstance()
        val found = realm.where(BodyWeightRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .greaterThanOrEqualTo("measuredDate", from)
            .lessThanOrEqualTo("measuredDate", to)
            .findAll()

        val detached = realm.copyFromRealm(found)
        val results = detached.toTypedArray()
        realm.close()
        return results
    }
}
