/*
 * Holds one drug entry of a prescription, built from a JSON object by the companion factory, which
 * copies the optional text fields and the effect array into a new record. Effect texts are exposed
 * through ten fixed-index getters that return an empty string when the index is past the end of
 * the list, so callers can read effect0 through effect9 without bounds checks. isHiddenEffect is a
 * mutable flag kept beside the data.
 */
package jp.talnetix.mdp.model.data

import io.realm.RealmList
import io.realm.annotations.PrimaryKey
import jp.talnetix.mdp.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DrugInfoRecord {

    @PrimaryKey
    var id: Long = 0
    var patientAlias: String = ""
    var prescriptionId: String = ""
    var administration: String? = null
    var dosage: String? = null
    var effect: RealmList<String> = RealmList()
    var memo: String? = null
    var name: String = ""

    /**
     * Starts true, and the factory never changes it.
     */
    var isHiddenEffect = true
    val isEmptyEffect: Boolean
        get() = effect.isEmpty()

    /** Enum A medical prescription data key */
    enum class Key(val value: String) {
        // Each value is the JSON key that create looks for in the prescription data.
        Administration("administration"),
        Dosage("dosage"),
        Effect("effect"),
        DrugName("drug_name"),
        Memo("memo"),
        Name("name")
    }

    /**
     * Returns the first effect, or an empty string when the list is empty or the element is null.
     * effect1 through effect9 follow the same pattern for indexes 1 to 9, and an effect past the
     * tenth has no getter.
     */
    val effect0: String
        get() {
            var str = ""
            // For example, with 3 effects, effect0 to effect2 return their texts and effect3 to
            // effect9 return empty strings.
            if (0 < effect.size) {
                val value = effect[0]
                if (value != null) str = value
            }
            return str
        }

    val effect1: String
        get() {
            var str = ""
            if (1 < effect.size) {
                val value = effect[1]
                if (value != null) str = value
            }
            return str
        }

    val effect2: String
        get() {
            var str = ""
            if (2 < effect.size) {
                val value = effect[2]
                if (value != null) str = value
            }
            return str
        }

    val effect3: String
        get() {
            var str = ""
            if (3 < effect.size) {
                val value = effect[3]
                if (value != null) str = value
            }
            return str
        }

    val effect4: String
        get() {
            var str = ""
            if (4 < effect.size) {
                val value = effect[4]
                if (value != null) str = value
            }
            return str
        }

    val effect5: String
        get() {
            var str = ""
            if (5 < effect.size) {
                val value = effect[5]
                if (value != null) str = value
            }
            return str
        }

    val effect6: String
        get() {
            var str = ""
            if (6 < effect.size) {
                val value = effect[6]
                if (value != null) str = value
            }
            return str
        }

    val effect7: String
        get() {
            var str = ""
            if (7 < effect.size) {
                val value = effect[7]
                if (value != null) str = value
            }
            return str
        }

    val effect8: String
        get() {
            var str = ""
            if (8 < effect.size) {
                val value = effect[8]
                if (value != null) str = value
            }
            return str
        }

    val effect9: String
        get() {
            var str = ""
            if (9 < effect.size) {
                val value = effect[9]
                if (value != null) str = value
            }
            return str
        }

    companion object {
        /**
         * A DrugInfoRecord factory
         * @param patientAlias patient alias
         * @param prescriptionId prescription group id
         * @param data prescription data
         * @return DrugInfoRecord
         */
        @Throws(JSONException::class)
        fun create(patientAlias: String, prescriptionId: String, data: JSONObject): DrugInfoRecord {
            Log.d()

            val record = DrugInfoRecord()
            record.patientAlias = patientAlias
            record.prescriptionId = prescriptionId

            data.apply {

                // Each key is read only when present, and a missing key only logs and leaves the
                // field at its default. A value of another JSON type, such as a number, fails the
                // as String cast with ClassCastException rather than JSONException.
                if (has(DrugInfoRecord.Key.Administration.value)) {
                    record.administration = get(DrugInfoRecord.Key.Administration.value) as String
                } else {
                    Log.d("no administration")
                }

                if (has(DrugInfoRecord.Key.Dosage.value)) {
                    record.dosage = get(DrugInfoRecord.Key.Dosage.value) as String
                } else {
                    Log.d("no dosage")
                }

                if (has(DrugInfoRecord.Key.DrugName.value)) {
                    record.name = get(DrugInfoRecord.Key.DrugName.value) as String
                } else {
                    Log.d("no drug_name")
                }

                if (has(DrugInfoRecord.Key.Effect.value)) {
                    val effect = get(DrugInfoRecord.Key.Effect.value)

                    // The cast throws if effect is not an array. getString turns number elements
                    // into their text, and each element is appended in array order.
                    val jsonArray = effect as JSONArray
                    for (i in 0 until jsonArray.length()) {
                        val e = jsonArray.getString(i)
                        record.effect.add(e)
                    }

                } else {
                    Log.d("no effect")
                }

                if (has(DrugInfoRecord.Key.Memo.value)) {
                    record.memo = get(DrugInfoRecord.Key.Memo.value) as String
                } else {
                    Log.d("no memo")
                }

                // This runs after the drug_name check, so when both keys exist, name overwrites
                // the value taken from drug_name.
                if (has(DrugInfoRecord.Key.Name.value)) {
                    record.name = get(DrugInfoRecord.Key.Name.value) as String
                } else {
                    Log.d("no name")
                }
            }

            return record
        }
    }

}
