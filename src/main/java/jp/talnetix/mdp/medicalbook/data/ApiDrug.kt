/*
 * Holds one drug entry whose identity is its otcId alone: equality and hashing ignore every other
 * field, so a set or map keeps one entry per otcId.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiDrug {
    @SerializedName("otc_id")
    @Json(name = "otc_id")
    var otcId: Int = 0

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    @SerializedName("supplement")
    @Json(name = "supplement")
    var supplement: String? = null

    @SerializedName("rpno")
    @Json(name = "rpno")
    var rpno: Int = 0

    @SerializedName("caution")
    @Json(name = "caution")
    var caution: String? = null

    @SerializedName("number")
    @Json(name = "number")
    var number: Int = 0

    @SerializedName("updated_at")
    @Json(name = "updated_at")
    var updatedAt: String? = null

    override fun hashCode(): Int {
        return otcId
    }

    override fun equals(other: Any?): Boolean {
        return (other is ApiDrug
                && this.otcId == other.otcId)
    }

    /**
     * Appends 点 to the count, so a number of 3 gives "3点", and the default of 0 gives "0点" when
     * the key is absent.
     */
    fun getNumberString(): String {
        return number.toString() + "点"
    }
}
