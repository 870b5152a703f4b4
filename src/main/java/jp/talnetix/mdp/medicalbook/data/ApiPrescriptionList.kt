/*
 * Top-level response holding the prescriptions array; the list stays null when the key is absent.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

open class ApiPrescriptionList {
    @SerializedName("prescriptions")
    @Json(name = "prescriptions")
    var prescriptions:List<ApiPrescription>?=null
}
