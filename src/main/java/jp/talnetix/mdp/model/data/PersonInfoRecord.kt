/*
 * Builds a Realm-storable record of a person's profile from a JSONObject. create walks the
 * top-level keys listed in Key, copies each string it finds into the matching field, and logs a
 * line for each key that is absent. The three pharmacist fields come from the nested
 * family_pharmacist object instead. The object it returns is a plain instance not yet held by any
 * Realm, so storing it is up to the caller.
 */
package jp.talnetix.mdp.model.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

open class PersonInfoRecord : RealmObject() {

    /**
     * JSON key names read by create; the string value is what gets looked up, not the enum
     * constant's name.
     */
    enum class Key(val value:String) {
        PatientAlias("patient_alias"),
        Birthday("birthday"),
        Name("name"),
        Height("height"),
        Weight("weight"),
        BloodType("blood_type"),
        Gender("gender"),
        RH("rh"),
        FamilyPharmacist("family_pharmacist"),
        MedicalNote("medical_note"),
        AllergyNote("allergy_note"),
        PredispositionNote("predisposition_note"),
        EffectsRaw("effects_raw"),

        // Keys inside the family_pharmacist object
        PharmacistName("name"),
        Pharmacy("pharmacy"),
        Contact("contact")
    }

    companion object {
        /**
         * Every present value is cast with as String, so a number, a nested object or
         * JSONObject.NULL under one of these keys throws ClassCastException instead of being
         * skipped. For example, "height": 170 fails while "height": "170" is stored. A missing key
         * leaves its field at the default: null, or an empty alias.
         */
        fun create(data: JSONObject): PersonInfoRecord {
            Log.d()
            val record = PersonInfoRecord()

            if (data.has(Key.PatientAlias.value)) {
                record.patientAlias = data.get(Key.PatientAlias.value) as String
            } else {
                Log.d("no patientAlias")
            }

            if (data.has(Key.Birthday.value)) {
                record.birthday = data.get(Key.Birthday.value) as String
            } else {
                Log.d("no birthday")
            }

            if (data.has(Key.Name.value)) {
                record.name = data.get(Key.Name.value) as String
            } else {
                Log.d("no name")
            }

            if (data.has(Key.Height.value)) {
                record.height = data.get(Key.Height.value) as String
            } else {
                Log.d("no height")
            }

            if (data.has(Key.Weight.value)) {
                record.weight = data.get(Key.Weight.value) as String
            } else {
                Log.d("no weight")
            }

            if (data.has(Key.BloodType.value)) {
                record.bloodType = data.get(Key.BloodType.value) as String
            } else {
                Log.d("no bloodType")
            }

            if (data.has(Key.Gender.value)) {
                record.gender = data.get(Key.Gender.value) as String
            } else {
                Log.d("no gender")
            }

            if (data.has(Key.RH.value)) {
                record.rh = data.get(Key.RH.value) as String
            } else {
                Log.d("no rh")
            }

            if (data.has(Key.FamilyPharmacist.value)) {
                // The nested value must itself be a JSONObject, or the cast throws. Its "name"
                // entry is read through PharmacistName, which shares its string with Name but is
                // only looked up inside this object.
                val pharmacist = data.get(Key.FamilyPharmacist.value) as JSONObject
                if (pharmacist.has(Key.PharmacistName.value)) {
                    record.pharmacistName = pharmacist.get(Key.PharmacistName.value) as String
                } else {
                    Log.d("no pharmacistName")
                }

                if (pharmacist.has(Key.Pharmacy.value)) {
                    record.pharmacistPharmacy = pharmacist.get(Key.Pharmacy.value) as String
                } else {
                    Log.d("no pharmacistPharmacy")
                }

                if (pharmacist.has(Key.Contact.value)) {
                    record.pharmacistContact = pharmacist.get(Key.Contact.value) as String
                } else {
                    Log.d("no pharmacistContact")
                }

            } else {
                // Without the nested object, all three pharmacist fields stay null.
                Log.d("no familyPharmacist")
            }

            if (data.has(Key.MedicalNote.value)) {
                record.medicalNote = data.get(Key.MedicalNote.value) as String
            } else {
                Log.d("no medicalNote")
            }

            if (data.has(Key.AllergyNote.value)) {
                record.allergyNote = data.get(Key.AllergyNote.value) as String
            } else {
                Log.d("no allergyNote")
            }

            if (data.has(Key.PredispositionNote.value)) {
                record.predispositionNote = data.get(Key.PredispositionNote.value) as String
            } else {
                Log.d("no predispositionNote")
            }

            if (data.has(Key.EffectsRaw.value)) {
                record.effectsRaw = data.get(Key.EffectsRaw.value) as String
            } else {
                Log.d("no effectsRaw")
            }

            return record
        }
    }

    /**
     * The alias is the primary key that identifies the stored record; a JSON without patient_alias
     * leaves it as the empty string.
     */
    @PrimaryKey
    var patientAlias: String = ""
    /**
     * The remaining fields are nullable strings, and null after create means the key was absent.
     * Numeric values such as height and weight are kept as text.
     */
    var birthday: String? = null
    var name: String? = null
    var height: String? = null
    var weight: String? = null
    var bloodType: String? = null
    var gender: String? = null
    var rh: String? = null
    var pharmacistName: String? = null
    var pharmacistPharmacy: String? = null
    var pharmacistContact: String? = null
    var medicalNote: String? = null
    var allergyNote: String? = null
    var predispositionNote: String? = null
    var effectsRaw: String? = null
}
