/*
 * Wraps the person response under its data key and exposes its three parts, the person, the side
 * effects and the family pharmacist, through getters.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiPersonData {
    @SerializedName("data")
    @Json(name = "data")
    var data: ApiPersonDataImpl? = null

    /**
     * Each getter returns null when data is absent, and otherwise the nested field, which may
     * itself be null.
     */
    fun getPerson(): ApiPerson? {
        return data?.let {
            return it.person
        }
    }

    fun getSideEffects(): List<ApiSideEffect>? {
        return data?.let {
            return it.sideEffects
        }
    }

    fun getFamilyPharmacist(): ApiFamilyPharmacist? {
        return data?.let {
            return it.familyPharmacist
        }
    }

    /**
     * Mirrors the JSON object found under the data key.
     */
    class ApiPersonDataImpl {
        @SerializedName("side_effects")
        @Json(name = "side_effects")
        var sideEffects: List<ApiSideEffect>? = null

        @SerializedName("person")
        @Json(name = "person")
        var person: ApiPerson? = null

        @SerializedName("family_pharmacist")
        @Json(name = "family_pharmacist")
        var familyPharmacist: ApiFamilyPharmacist? = null
    }
}
