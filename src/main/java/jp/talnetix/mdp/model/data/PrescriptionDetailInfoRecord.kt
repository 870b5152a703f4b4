/*
 * Builds a Realm-persisted prescription record from a server JSON object and answers display
 * questions about it. The create factory copies each key it finds, logs each missing key, and
 * leaves the field at its default. The comments and drugs payloads are stored as raw JSON text.
 * Each getter parses that text again on every access, so DrugInfoRecord lists are rebuilt each
 * time and are not cached.
 */
package jp.talnetix.mdp.model.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.toDate
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

open class PrescriptionDetailInfoRecord: RealmObject() {

    companion object {
        /**
         * Only top-level keys and keys inside the nested dispensing object are read here. Keys
         * belonging to the comments payload are read later by the getters. A present key whose
         * value has the wrong type makes getJSONObject throw JSONException, and that exception
         * propagates to the caller.
         */
        fun create(patientAlias: String, data: JSONObject): PrescriptionDetailInfoRecord {
            Log.d()
            val model = PrescriptionDetailInfoRecord()
            model.patientAlias = patientAlias

            if (data.has(Key.PrescriptionId.value)) {
                val prescriptionId = data.getString(Key.PrescriptionId.value)
                model.prescriptionId = prescriptionId
            } else {
                Log.d("no prescriptionId")
            }

            if (data.has(Key.Date.value)) {
                val date = data.getString(Key.Date.value)
                model.date = date.toDate(DateFormat.FULL_HYPHEN)
            } else {
                Log.d("no date")
            }

            if (data.has(Key.Comments.value)) {
                // The whole comments value is kept as a string so that commentsDrugs,
                // commentsPrescript and commentsUser can parse it later with JSONObject.
                val comments = data.getString(Key.Comments.value)
                model.dataComments = comments
            } else {
                Log.d("no comments")
            }

            // If dispensing is absent, none of the four dispensing fields is set, and badge and
            // dispensingDate remain empty strings.
            if (data.has(Key.Dispensing.value)) {
                val dispensing = data.getJSONObject(Key.Dispensing.value)

                if (dispensing.has(Key.Badge.value)) {
                    val badge = dispensing.getString(Key.Badge.value)
                    model.badge = badge
                } else {
                    Log.d("no badge")
                }

                if (dispensing.has(Key.DispensingDate.value)) {
                    val date = dispensing.getString(Key.DispensingDate.value)
                    model.dispensingDate = date
                } else {
                    Log.d("no date")
                }

                if (dispensing.has(Key.DispensingInfo.value)) {
                    val info = dispensing.getString(Key.DispensingInfo.value)
                    model.dispensingInfo = info
                } else {
                    Log.d("no dispensingInfo")
                }

                if (dispensing.has(Key.PrescriptionInfo.value)) {
                    val prescriptionInfo = dispensing.getString(Key.PrescriptionInfo.value)
                    model.prescriptionInfo = prescriptionInfo
                } else {
                    Log.d("no prescriptionInfo")
                }

            } else {
                Log.d("no dispensing")
            }

            if (data.has(Key.Drugs.value)) {
                // Kept as text and parsed later by the drugs getter as a JSONArray.
                val drugs = data.getString(Key.Drugs.value)
                model.dataDrugs = drugs
            } else {
                Log.d("no prescriptionId")
            }

            return model
        }
    }

    /**
     * DrugsComment, PrescriptCaution and UserComment are looked up inside the parsed comments
     * object, not in the top-level data.
     */
    enum class Key(val value: String) {
        Comments("comments"),
        Date("date"),
        Dispensing("dispensing"),
        Drugs("drugs"),
        PrescriptionId("prescription_id"),
        DrugsComment("drugs_comment"),
        PrescriptCaution("prescription_caution"),
        UserComment("user_comment"),
        Badge("badge"),
        DispensingDate("dispensing_date"),
        DispensingInfo("dispensing_info"),
        PrescriptionInfo("prescription_info")
    }

    /**
     * Badge labels that the is* getters compare against badge with exact string equality.
     */
    enum class Value(val value: String) {
        Compounding("調剤"),
        OTC("市販薬"),
        Other("その他"),
        Prescription("処方薬"),
        QR("QR")
    }

    /**
     * Realm uses this as the primary key.
     */
    @PrimaryKey
    var prescriptionId: String

    var patientAlias: String

    var date: Date? = null

    var dataComments: String? = null

    var badge: String

    var dispensingDate: String

    var dispensingInfo: String? = null

    var prescriptionInfo: String? = null

    var dataDrugs: String? = null

    /**
     * Gives the non-null String properties an initial value at construction, before create
     * overwrites any of them.
     */
    init {
        prescriptionId = ""
        patientAlias = ""
        badge = ""
        dispensingDate = ""
    }

    /**
     * Returns an empty list when dataComments is null or empty, or when drugs_comment is missing.
     * Invalid JSON text makes the JSONObject constructor throw.
     */
    val commentsDrugs: List<DrugInfoRecord>
        get() {
            val records = mutableListOf<DrugInfoRecord>()
            if (dataComments.isNullOrEmpty()) {
                Log.d("no comments")
                return records
            }

            val target = JSONObject(dataComments as String)
            if (target.has(Key.DrugsComment.value)) {
                val comments = target.getJSONArray(Key.DrugsComment.value)
                for (i in 0 until comments.length()) {
                    records.add(
                        DrugInfoRecord.create(
                            patientAlias,
                            prescriptionId,
                            comments.getJSONObject(i)
                        ).apply {
                            Log.d(this.name)
                        })
                }
            } else {
                Log.d("no comments drugs")
            }

            return records
        }

    /**
     * Returns null when dataComments is empty, or when prescription_caution is absent from the
     * parsed object.
     */
    val commentsPrescript: String?
        get() {
            if (dataComments.isNullOrEmpty()) {
                Log.d("no comments")
                return null
            }

            val target = JSONObject(dataComments as String)
            return if (target.has(Key.PrescriptCaution.value)) {
                target.getString(Key.PrescriptCaution.value)
            } else {
                Log.d("no comments caution")
                null
            }
        }

    val commentsUser: String?
        get() {
            if (dataComments.isNullOrEmpty()) {
                Log.d("no comments")
                return null
            }

            val target = JSONObject(dataComments as String)
            return if (target.has(Key.UserComment.value)) {
                target.getString(Key.UserComment.value)
            } else {
                Log.d("no comments user")
                null
            }
        }

    /**
     * Each record's id is its index in the array, so three entries get ids 0, 1 and 2. Those ids
     * depend on the array order.
     */
    val drugs: List<DrugInfoRecord>
        get() {
            val records = mutableListOf<DrugInfoRecord>()

            if (dataDrugs.isNullOrEmpty()) {
                Log.d("no comments")
                return records
            }

            val array = JSONArray(dataDrugs as String)
            for (i in 0 until array.length()) {
                records.add(
                    DrugInfoRecord.create(
                        patientAlias,
                        prescriptionId,
                        array.getJSONObject(i)
                    ).apply { id = i.toLong() }
                )
            }

            return records
        }

    /**
     * For example, a badge equal to Value.Compounding's label gives true here, and every other is*
     * getter returns false for that badge.
     */
    val isCompounding: Boolean
        get() = badge == Value.Compounding.value

    val isOtc: Boolean
        get() = badge == Value.OTC.value

    val isOther: Boolean
        get() = badge == Value.Other.value

    val isPrescription: Boolean
        get() = badge == Value.Prescription.value

    val isQrcode: Boolean
        get() = badge == Value.QR.value

    /**
     * Calls all three comment getters, so dataComments is parsed three times. The result is true
     * if any one source has content.
     */
    val hasComment: Boolean
        get() {
            val existsDrugsComment = commentsDrugs.isNotEmpty()
            val existsPrescriptCaution = !commentsPrescript.isNullOrEmpty()
            val existsUserComment = !commentsUser.isNullOrEmpty()

            Log.d("$existsDrugsComment, $existsPrescriptCaution, $existsUserComment")

            return existsDrugsComment || existsPrescriptCaution || existsUserComment
        }

    /**
     * The trim check makes whitespace-only text count as absent. For example, "  " passes
     * isNullOrEmpty but trims to empty, so the result is false.
     */
    val hasDispensing: Boolean
        get() = !dispensingInfo.isNullOrEmpty() && dispensingInfo!!.trim().isNotEmpty()

    val hasPrescription: Boolean
        get() = !prescriptionInfo.isNullOrEmpty() && prescriptionInfo!!.trim().isNotEmpty()
}
