/*
 * Wraps the patients array; the list stays null, not empty, when the key is absent.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

open class ApiPatientList {
    @SerializedName("patients")
    @Json(name = "patients")
    var patients: List<ApiPatient>? = null

}
