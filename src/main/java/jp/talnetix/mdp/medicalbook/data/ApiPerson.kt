/*
 * Holds a person's profile as parsed from JSON, with Gson and Moshi annotations naming the same
 * snake_case keys, and turns its coded and raw fields into display strings. The getters map the
 * numeric codes for blood type, Rh and gender to labels, and reparse the birthday from
 * DB_DATE_HYPHEN into DB_DATE form.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.toDate
import jp.talnetix.mdp.util.toString

class ApiPerson {
    @SerializedName("did_not_register_pharmacist")
    @Json(name = "did_not_register_pharmacist")
    var didNotRegisterPharmacist: Int = 0

    @SerializedName("birthday")
    @Json(name = "birthday")
    var birthday: String? = null

    @SerializedName("first_name_kana")
    @Json(name = "first_name_kana")
    var firstNameKana: String? = null

    @SerializedName("person_alias")
    @Json(name = "person_alias")
    var personAlias: String? = null

    @SerializedName("emergency_contact")
    @Json(name = "emergency_contact")
    var emergencyContact: String? = null

    /**
     * 99 matches no case in getRhString, so an unset value shows as an empty string.
     */
    @SerializedName("rh")
    @Json(name = "rh")
    var rh: Int = 99

    @SerializedName("first_name")
    @Json(name = "first_name")
    var firstName: String? = null

    @SerializedName("weight")
    @Json(name = "weight")
    var weight: String? = null

    @SerializedName("address")
    @Json(name = "address")
    var address: String? = null

    @SerializedName("last_name")
    @Json(name = "last_name")
    var lastName: String? = null

    @SerializedName("height")
    @Json(name = "height")
    var height: String? = null

    @SerializedName("nickname")
    @Json(name = "nickname")
    var nickname: String? = null

    /**
     * Like rh, the default 99 falls to the empty-string branch of getBloodTypeString.
     */
    @SerializedName("blood_type")
    @Json(name = "blood_type")
    var bloodType: Int=99

    @SerializedName("last_name_kana")
    @Json(name = "last_name_kana")
    var lastNameKana: String? = null

    /**
     * 99 lands in the else branch of getGenderString, which gives the not-set label.
     */
    @SerializedName("gender")
    @Json(name = "gender")
    var gender: Int=99

    /**
     * Returns an empty string when birthday is null, when it does not parse as DB_DATE_HYPHEN, or
     * when formatting it as DB_DATE yields null; every path leaves through an explicit return.
     */
    fun getBirthdayString(): String {
        birthday?.let {
            it.toDate(DateFormat.DB_DATE_HYPHEN)?.let {
                it.toString(DateFormat.DB_DATE)?.let {
                    return it
                }
            } ?: kotlin.run {
                return ""
            }
        } ?: kotlin.run {
            return ""
        }
    }

    fun getBloodTypeString(): String {
        return when (bloodType) {
            1 -> {
                "A"
            }
            2 -> {
                "B"
            }
            3 -> {
                "O"
            }
            4 -> {
                "AB"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Codes 0 and 1 get the two gender labels; every other code, including the default 99, gets
     * the not-set label.
     */
    fun getGenderString(): String {
        return when (gender) {
            0 -> {
                "女性"
            }
            1 -> {
                "男性"
            }
            else -> {
                "未設定"
            }
        }
    }

    fun getRhString(): String {
        return when(rh) {
            1 -> {
                "＋"
            }
            2 -> {
                "−"
            }
            else -> {
                ""
            }
        }
    }
}
