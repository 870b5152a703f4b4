/*
 * Wraps a prescription detail response under data and exposes its dispensing info, its drug list
 * and its comments.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiPrescriptionDetail() {
    @SerializedName("data")
    @Json(name = "data")
    var data: ApiPrescriptionData? = null

    /**
     * These getters return null when data is missing, and otherwise the nested field as it is,
     * which can also be null.
     */
    fun getDispensing(): ApiDispensing? {
        data?.let {
            return it.dispensing
        }
        return null
    }

    fun getDrugs(): List<ApiDrugDetail>? {
        data?.let {
            return it.drugs
        }
        return null
    }

    fun getComments(): ApiComments? {
        data?.let {
            return it.comments
        }
        return null
    }


    /**
     * Matches the object under the data key.
     */
    class ApiPrescriptionData {
        @SerializedName("dispensing")
        @Json(name = "dispensing")
        var dispensing:ApiDispensing? = null

        @SerializedName("comments")
        @Json(name = "comments")
        var comments:ApiComments? = null

        @SerializedName("drugs")
        @Json(name = "drugs")
        var drugs:List<ApiDrugDetail>? = null
    }
}
