/*
 * Holds one medicine's details from the API, using medicinesId alone for equality and hashing,
 * plus an isHiddenEffect flag with no JSON annotation. The effect list is read through ten
 * fixed-index getters, getEffect0 to getEffect9, so callers can bind each slot without index
 * checks. A slot past the end of the list, or a null list, gives an empty string, while a null
 * element inside the list is returned as null.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ApiDrugDetail {
    @SerializedName("medicines_id")
    @Json(name = "medicines_id")
    var medicinesId: Int = 0

    @SerializedName("dispensing_code")
    @Json(name = "dispensing_code")
    var dispensingCode: String? = null

    @SerializedName("yi_code")
    @Json(name = "yi_code")
    var yiCode: String? = null

    @SerializedName("drug_code_type")
    @Json(name = "drug_code_type")
    var drugCodeType: String? = null

    @SerializedName("rpno")
    @Json(name = "rpno")
    var rpno: Int = 0

    @SerializedName("name")
    @Json(name = "name")
    var name: String? = null

    @SerializedName("usage")
    @Json(name = "usage")
    var usage: String? = null

    @SerializedName("quantity")
    @Json(name = "quantity")
    var quantity: String? = null

    @SerializedName("quantity_unit")
    @Json(name = "quantity_unit")
    var quantityUnit: String? = null

    @SerializedName("dosage")
    @Json(name = "dosage")
    var dosage: String? = null

    @SerializedName("dosage_unit")
    @Json(name = "dosage_unit")
    var dosageUnit: String? = null

    @SerializedName("capacity")
    @Json(name = "capacity")
    var capacity: String? = null

    @SerializedName("effect")
    @Json(name = "effect")
    var effect: List<String?>? = null

    @SerializedName("supplement")
    @Json(name = "supplement")
    var supplement: List<String?>? = null

    @SerializedName("prescription")
    @Json(name = "prescription")
    var prescription: String? = null

    @SerializedName("caution")
    @Json(name = "caution")
    var caution: List<String?>? = null

    @SerializedName("dose_text")
    @Json(name = "dose_text")
    var doseText: String? = null

    /**
     * This flag has no JSON annotation and starts true on each new instance.
     */
    var isHiddenEffect: Boolean = true

    /**
     * Details with the same medicinesId are equal even if every other field differs, so distinct()
     * on a list keeps only the first one with each id.
     */
    override fun hashCode(): Int {
        return medicinesId
    }

    override fun equals(other: Any?): Boolean {
        return (other is ApiDrugDetail
                && this.medicinesId == other.medicinesId)
    }

    // 効能リストが空かどうかを判断するもの
    fun isEmptyEffect(): Boolean {
        // True for both a null list and an empty one, which are the same cases where getEffect0
        // returns an empty string.
        return effect.isNullOrEmpty()
    }

    // 効能リストの0番目の効能を返すもの
    fun getEffect0(): String? {
        return if (effect != null && effect!!.isNotEmpty()) effect!![0] else ""
    }

    // 効能リストの1番目の効能を返すもの
    fun getEffect1(): String? {
        // With effect = ["a", null], this returns null, not "", because the size check passes and
        // the element is returned as is; getEffect2 then returns "".
        return if (effect != null && effect!!.size > 1) effect!![1] else ""
    }

    // 効能リストの2番目の効能を返すもの
    fun getEffect2(): String? {
        return if (effect != null && effect!!.size > 2) effect!![2] else ""
    }

    // 効能リストの3番目の効能を返すもの
    fun getEffect3(): String? {
        return if (effect != null && effect!!.size > 3) effect!![3] else ""
    }

    // 効能リストの4番目の効能を返すもの
    fun getEffect4(): String? {
        return if (effect != null && effect!!.size > 4) effect!![4] else ""
    }

    // 効能リストの5番目の効能を返すもの
    fun getEffect5(): String? {
        return if (effect != null && effect!!.size > 5) effect!![5] else ""
    }

    // 効能リストの6番目の効能を返すもの
    fun getEffect6(): String? {
        return if (effect != null && effect!!.size > 6) effect!![6] else ""
    }

    // 効能リストの7番目の効能を返すもの
    fun getEffect7(): String? {
        return if (effect != null && effect!!.size > 7) effect!![7] else ""
    }

    // 効能リストの8番目の効能を返すもの
    fun getEffect8(): String? {
        return if (effect != null && effect!!.size > 8) effect!![8] else ""
    }

    // 効能リストの9番目の効能を返すもの
    fun getEffect9(): String? {
        // Index 9 is the last slot with a getter, so an eleventh or later effect is never returned
        // by any of them.
        return if (effect != null && effect!!.size > 9) effect!![9] else ""
    }
}
