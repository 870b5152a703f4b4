/*
 * Upgrades the Realm database schema step by step to version 3. migrate compares the stored
 * version with each step in turn; a matching step adds its classes and fields and raises the
 * working version by one, so the next check matches too: a database at version 1 runs both steps
 * in order, one at version 2 runs only the second. Versions other than 1 and 2 match neither step
 * and leave the schema unchanged. Nullability follows Realm's rules: primitive Kotlin types and
 * REQUIRED fields hold no null, while boxed types and plain String or Date fields may.
 */
package jp.talnetix.mdp.model

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import java.util.Date
import jp.talnetix.mdp.util.Log

class MDPRealmMigration: RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        Log.d()
        val schema = realm.schema
        var dbVersion = oldVersion
        if (dbVersion == MDPRealmMigration.schemaVersion_1) {
            Log.d("oldVersion == schemaVersion_1")

            // version 1

            schema.create("AlarmRecord").apply {
                // AlarmRecord's id is the primary key that MDPAlarmManager's upsert matches on;
                // alarmId is only a required field, so several rows can share one.
                addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                addField("alarmId", String::class.java, FieldAttribute.REQUIRED)
                // date carries no REQUIRED attribute and may be null; MDPAlarmManager.setAlarm
                // treats such a row as past and deletes it.
                addField("date", Date::class.java)
                addField("message", String::class.java, FieldAttribute.REQUIRED)
                addField("deepLink", String::class.java, FieldAttribute.REQUIRED)
            }
            schema.create("AnnouncementRecord").apply {
                // REQUIRED makes this String key non-null; the key is the class's only field.
                addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
            }
            schema.create("BloodGlucoseGuideRecord").apply {
                // The six guideline thresholds are primitive ints and required, so every row holds
                // all six values.
                addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                addField("emergencyHigh", Int::class.java, FieldAttribute.REQUIRED)
                addField("warningHigh", Int::class.java, FieldAttribute.REQUIRED)
                addField("targetHigh", Int::class.java, FieldAttribute.REQUIRED)
                addField("targetLow", Int::class.java, FieldAttribute.REQUIRED)
                addField("warningLow", Int::class.java, FieldAttribute.REQUIRED)
                addField("emergencyLow", Int::class.java, FieldAttribute.REQUIRED)
                addField("patientAlias", String::class.java, FieldAttribute.REQUIRED)
            }
            schema.create("BloodGlucoseRecord").apply {
                addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                addField("idOnServer", Long::class.java, FieldAttribute.REQUIRED)
                addField("measuredDate", Date::class.java)
                addField("createdDate", Date::class.java)
                addField("updatedDate", Date::class.java)
                addField("method", Int::class.java, FieldAttribute.REQUIRED)
                addField("deviceId", String::class.java)
                addField("serialCode", String::class.java)
                addField("patientAlias", String::class.java)
                addField("recordAlias", String::class.java)
                addField("bloodSugarLevel", Int::class.java, FieldAttribute.REQUIRED)
                addField("sequenceNumber", Int::class.java, FieldAttribute.REQUIRED)
                addField("measuredTimingValue", Int::class.java, FieldAttribute.REQUIRED)
                addField("mealTimingValue", Int::class.java, FieldAttribute.REQUIRED)
            }
            schema.create("BloodPressureRecord").apply {
                addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                addField("idOnServer", Long::class.java, FieldAttribute.REQUIRED)
                addField("measuredDate", Date::class.java)
                addField("createdDate", Date::class.java)
                addField("updatedDate", Date::class.java)
                addField("method", Int::class.java, FieldAttribute.REQUIRED)
                addField("deviceId", String::class.java)
                addField("serialCode", String::class.java)
                addField("patientAlias", String::class.java)
                addField("recordAlias", String::class.java)
                addField("pressureHigh", Int::class.java, FieldAttribute.REQUIRED)
                addField("pressureLow", Int::class.java, FieldAttribute.REQUIRED)
                addField("heartRate", Int::class.java, FieldAttribute.REQUIRED)
                // Int::class.javaObjectType gives a boxed Integer, so ihb may be null, unlike the
                // primitive Int fields above it.
                addField("ihb", Int::class.javaObjectType)
            }
            schema.create("BodyTemperatureRecord").apply {
                addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                addField("idOnServer", Long::class.java, FieldAttribute.REQUIRED)
                addField("measuredDate", Date::class.java)
                addField("createdDate", Date::class.java)
                addField("updatedDate", Date::class.java)
                addField("method", Int::class.java, FieldAttribute.REQUIRED)
                addField("deviceId", String::class.java)
                addField("serialCode", String::class.java)
                addField("patientAlias", String::class.java)
                addField("recordAlias", String::class.java)
                addField ("bodyTemperature", Double::class.java, FieldAttribute.REQUIRED)
            }
            schema.create("BodyWeightRecord").apply {
                addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                addField("idOnServer", Long::class.java, FieldAttribute.REQUIRED)
                addField("measuredDate", Date::class.java)
                addField("createdDate", Date::class.java)
                addField("updatedDate", Date::class.java)
                addField("method", Int::class.java, FieldAttribute.REQUIRED)
                addField("deviceId", String::class.java)
                addField("serialCode", String::class.java)
                addField("patientAlias", String::class.java)
                addField("recordAlias", String::class.java)
                // bodyFat is a boxed Double and may be null, while bodyWeight is primitive and
                // always present.
                addField("bodyFat", Double::class.javaObjectType)
                addField("bodyWeight", Double::class.java, FieldAttribute.REQUIRED)
            }
            // get returns null when no WalkStepsRecord class exists and the !! then throws,
            // failing the migration, so this step requires that class in the version-1 schema.
            schema.get("WalkStepsRecord")!!.apply {
                addField("patientAlias", String::class.java)
                addField("recordAlias", String::class.java)
            }

            // Raising the working version lets the version-2 step run in the same call.
            dbVersion++
        }
        if (dbVersion == MDPRealmMigration.schemaVersion_2) {
            Log.d("oldVersion == schemaVersion_2")

            // version 2

            schema.create("PersonInfoRecord")!!.apply {
                // The second step adds person and prescription classes keyed by String; most of
                // their values, including height, weight and dispensingDate, are stored as
                // strings.
                addField("patientAlias", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                addField("birthday", String::class.java)
                addField("name", String::class.java)
                addField("height", String::class.java)
                addField("weight", String::class.java)
                addField("bloodType", String::class.java)
                addField("gender", String::class.java)
                addField("rh", String::class.java)
                addField("pharmacistName", String::class.java)
                addField("pharmacistPharmacy", String::class.java)
                addField("pharmacistContact", String::class.java)
                addField("medicalNote", String::class.java)
                addField("allergyNote", String::class.java)
                addField("predispositionNote", String::class.java)
                addField("effectsRaw", String::class.java)
            }

            schema.create("PrescriptionDetailInfoRecord")!!.apply {
                // prescriptionId is the key, so there is one row per prescription; patientAlias is
                // required but not unique, so one patient may own many rows.
                addField("prescriptionId", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                addField("patientAlias", String::class.java, FieldAttribute.REQUIRED)
                addField("dataComments", String::class.java)
                addField("date", Date::class.java)
                addField("badge", String::class.java, FieldAttribute.REQUIRED)
                addField("dispensingDate", String::class.java, FieldAttribute.REQUIRED)
                addField("dispensingInfo", String::class.java)
                addField("prescriptionInfo", String::class.java)
                addField("dataDrugs", String::class.java)
            }

            // After both steps the working version is 3, equal to schemaVersion; the log line
            // below shows where the chain stopped.
            dbVersion++
        }

        Log.d("fix version: $dbVersion")
    }

    companion object {
        const val schemaVersion_1 = 1L
        const val schemaVersion_2 = 2L
        /**
         * The version the chain ends at: a version-1 database leaves migrate at 3 after both
         * steps.
         */
        const val schemaVersion = 3L
    }
}
