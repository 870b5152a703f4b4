/*
 * Holds a pharmacist's name, pharmacy and contact as nullable strings, each mapped to its JSON key
 * for both Gson and Moshi.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiFamilyPharmacist {
    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    @SerializedName("pharmacy")
    @Json(name = "pharmacy")
    var pharmacy: String? = null

    @SerializedName("contact")
    @Json(name = "contact")
    var contact: String? = null

}
