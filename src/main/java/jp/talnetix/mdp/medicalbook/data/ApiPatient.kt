/*
 * Holds one patient entry from the API, with both Gson and Moshi annotations on each field; the
 * class is open, so it may be subclassed.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

open class ApiPatient {
    @SerializedName("patient_alias")
    @Json(name = "patient_alias")
    var patientAlias: String? = null

    @SerializedName("person_alias")
    @Json(name = "person_alias")
    var personAlias: String? = null

    /**
     * Stored as an Int rather than a Boolean and left at 0 when the key is absent; isAppUser below
     * works the same way.
     */
    @SerializedName("is_default")
    @Json(name = "is_default")
    var isDefault = 0

    @SerializedName("relationship")
    @Json(name = "relationship")
    var relationship: String? = null

    @SerializedName("nickname")
    @Json(name = "nickname")
    var nickname: String? = null

    @SerializedName("is_app_user")
    @Json(name = "is_app_user")
    var isAppUser = 0

    @SerializedName("talnetix_id")
    @Json(name = "talnetix_id")
    var talnetixId: String? = null

}
