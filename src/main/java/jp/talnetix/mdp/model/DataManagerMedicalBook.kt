/*
 * Stores and reads person and prescription records in the default Realm, and each call opens its
 * own instance and closes it before returning. Writes use copyToRealmOrUpdate inside a
 * transaction, so a record whose primary key is already stored replaces the stored one. Reads
 * return detached copies made with copyFromRealm, which stay readable after the instance closes.
 * Prescription queries are scoped by patientAlias, and single prescriptions also by
 * prescriptionId. A query with no match gives null, an empty array, or a transaction that deletes
 * nothing.
 */
package jp.talnetix.mdp.model

import io.realm.Realm
import io.realm.Sort
import jp.talnetix.mdp.model.data.PersonInfoRecord
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.Log

object DataManagerMedicalBook {
    fun setPersonInfo(record: PersonInfoRecord) {
        Log.d()
        val realm = Realm.getDefaultInstance()

        realm.executeTransaction { realmTransaction ->
            realmTransaction.copyToRealmOrUpdate(record)
        }
        realm.close()
    }

    fun getPersonInfo(patientAlias: String): PersonInfoRecord? {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // The record is copied before close so the caller can still read it.
        val record = realm.where(PersonInfoRecord::class.java).equalTo("patientAlias", patientAlias).findFirst()
            ?.let { realm.copyFromRealm(it) }
        realm.close()
        return record
    }

    fun getAllPersonInfo(): Array<PersonInfoRecord> {
        Log.d()
        val realm = Realm.getDefaultInstance()
        var returnArray: Array<PersonInfoRecord>
        // The managed results are copied into plain objects before close, and an empty table gives
        // an empty array.
        realm.copyFromRealm(realm.where(PersonInfoRecord::class.java).findAll()).let {
            returnArray = it.toTypedArray()
        }

        realm.close()

        return returnArray
    }

    fun deletePersonInfo(patientAlias: String) {
        Log.d("patientAlias: " + patientAlias)
        val realm = Realm.getDefaultInstance()
        // Every record with this alias is removed, and when none match the transaction commits
        // with nothing deleted.
        realm.where(PersonInfoRecord::class.java).equalTo("patientAlias", patientAlias).findAll().let {
            Log.d("records size: " + it?.size)
            // 条件に合うデータをRealmから削除
            realm.executeTransaction { realm -> it.deleteAllFromRealm() }
        }
        realm.close()
    }

    fun deleteAllPersonInfo() {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // The query runs outside the transaction, but deleteAllFromRealm is called inside it
        // because Realm only allows deletions within a write transaction.
        val records = realm.where(PersonInfoRecord::class.java).findAll()
        Log.d("records size: " + records?.size)
        // 全データをRealmから削除
        realm.executeTransaction { realm -> records.deleteAllFromRealm() }
        realm.close()
    }

    fun setPrescriptionDetailInfo(record: PrescriptionDetailInfoRecord) {
        Log.d()
        val realm = Realm.getDefaultInstance()

        realm.executeTransaction { realmTransaction ->
            realmTransaction.copyToRealmOrUpdate(record)
        }
        realm.close()
    }

    fun getAllPrescriptionDetailInfo(patientAlias: String): Array<PrescriptionDetailInfoRecord> {
        Log.d()
        val realm = Realm.getDefaultInstance()
        var returnArray: Array<PrescriptionDetailInfoRecord>
        // Sorting by the date field in descending order before copying puts the highest date value
        // at index 0.
        realm.copyFromRealm(
            realm.where(PrescriptionDetailInfoRecord::class.java).equalTo("patientAlias", patientAlias)
                .sort("date", Sort.DESCENDING).findAll()
        ).let {
            returnArray = it.toTypedArray()
        }

        realm.close()

        return returnArray
    }

    fun getPrescriptionDetailInfo(patientAlias: String, id: String): PrescriptionDetailInfoRecord? {
        Log.d("patientAlias: " + patientAlias + ", id: " + id)
        val realm = Realm.getDefaultInstance()
        // Both alias and prescriptionId must match, so the same id stored under another alias
        // returns null.
        val record = realm.where(PrescriptionDetailInfoRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .equalTo("prescriptionId", id).findFirst()?.let {
                realm.copyFromRealm(it)
            }

        realm.close()

        Log.d("record: " + record?.prescriptionId)
        return record
    }

    /**
     * Only the record matching both keys is removed, and the patient's other prescriptions stay.
     */
    fun deletePrescriptionDetailInfo(patientAlias: String, id: String) {
        Log.d("patientAlias: " + patientAlias)
        val realm = Realm.getDefaultInstance()
        realm.where(PrescriptionDetailInfoRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .equalTo("prescriptionId", id)
            .findAll().let {
                Log.d("records size: " + it?.size)
                // 条件に合うデータをRealmから削除
                realm.executeTransaction { realm -> it.deleteAllFromRealm() }
            }
        realm.close()
    }

    /**
     * Only this patient's prescriptions are removed, unlike the parameterless overload below,
     * which clears them for every alias.
     */
    fun deleteAllPrescriptionDetailInfo(patientAlias: String) {
        Log.d("patientAlias: " + patientAlias)
        val realm = Realm.getDefaultInstance()
        val records = realm.where(PrescriptionDetailInfoRecord::class.java)
            .equalTo("patientAlias", patientAlias)
            .findAll()
        Log.d("records size: " + records?.size)
        // 条件に合うデータをRealmから削除
        realm.executeTransaction { realm -> records.deleteAllFromRealm() }
        realm.close()
    }

    fun deleteAllPrescriptionDetailInfo() {
        Log.d()
        val realm = Realm.getDefaultInstance()
        val records = realm.where(PrescriptionDetailInfoRecord::class.java).findAll()
        Log.d("records size: " + records?.size)
        // 全データをRealmから削除
        realm.executeTransaction { realm -> records.deleteAllFromRealm() }
        realm.close()
    }
}
