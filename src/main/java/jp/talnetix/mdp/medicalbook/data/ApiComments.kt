/*
 * Holds the comment section of a response: a list of drug details plus three string lists, each
 * nullable, so an absent JSON key leaves null rather than an empty list.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiComments {
    @SerializedName("drugs")
    @Json(name = "drugs")
    var drugs: List<ApiDrugDetail>? = null

    @SerializedName("user_comment")
    @Json(name = "user_comment")
    var userComment: List<String>? = null

    @SerializedName("leftover_drug")
    @Json(name = "leftover_drug")
    var leftoverDrug: List<String>? = null

    @SerializedName("prescription_caution")
    @Json(name = "prescription_caution")
    var prescriptionCaution: List<String>? = null
}
