/*
 * One reported side effect: the drug, the symptom, and when it happened as separate year and month
 * numbers, each 0 by default.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiSideEffect {
    @SerializedName("month")
    @Json(name = "month")
    var month:Int=0

    @SerializedName("drug_name")
    @Json(name = "drug_name")
    var drugName:String? = null

    @SerializedName("year")
    @Json(name = "year")
    var year:Int=0

    @SerializedName("symptom")
    @Json(name = "symptom")
    var symptom:String? = null
}
