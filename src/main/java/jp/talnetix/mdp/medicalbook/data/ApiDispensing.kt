/*
 * Holds one dispensing record from the API, with every value kept as a nullable string, including
 * the date, so nothing here is parsed or formatted. Each field carries both a Gson and a Moshi
 * annotation naming the same JSON key, so either parser maps it the same way. Renaming one
 * annotation without the other would make the two parsers read different keys.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiDispensing {
    @SerializedName("records_id")
    @Json(name = "records_id")
    var recordsId: String? = null

    @SerializedName("groups_id")
    @Json(name = "groups_id")
    var groupsId: String? = null

    @SerializedName("created_control")
    @Json(name = "created_control")
    var createdControl: String? = null

    @SerializedName("dispensing_date")
    @Json(name = "dispensing_date")
    var dispensingDate: String? = null

    @SerializedName("badge")
    @Json(name = "badge")
    var badge: String? = null

    @SerializedName("patient_alias")
    @Json(name = "patient_alias")
    var patientAlias: String? = null

    @SerializedName("dispensing_name")
    @Json(name = "dispensing_name")
    var dispensingName: String? = null

    @SerializedName("prescription_name")
    @Json(name = "prescription_name")
    var prescriptionName: String? = null

    @SerializedName("doctor_name")
    @Json(name = "doctor_name")
    var doctorName: String? = null

    @SerializedName("nships_version")
    @Json(name = "nships_version")
    var nshipsVersion: String? = null

    @SerializedName("department")
    @Json(name = "department")
    var department: String? = null
}
