/*
 * Describes a user account as decoded by Moshi, with each property bound to a JSON key through
 * @Json; UserDataList wraps a list of these. Yes/no attributes arrive as Int flags rather than
 * Booleans, and non-null properties start from defaults, so a missing key leaves the default in
 * place.
 */
package jp.talnetix.mdp.model.data

import com.squareup.moshi.Json

open class UserData {
    @Json(name = "id")
    var userId: Long = 0

    @Json(name = "updated_by")
    var updatedBy: Int = 0

    /**
     * Bound to deleted_at, so it holds that value; updatedAt below reads updated_at.
     */
    @Json(name = "deleted_at")
    var updateDate: String? = null

    @Json(name = "nickname")
    var nickname: String = ""

    @Json(name = "email")
    var email: String = ""

    /**
     * Like isKCP this defaults to 1, while the other flags default to 0.
     */
    @Json(name = "is_first_login")
    var isFirstLogin: Int = 1

    @Json(name = "is_kcp")
    var isKCP: Int = 1

    @Json(name = "weight")
    var weight: Float? = null

    @Json(name = "height")
    var height: Float? = null

    /**
     * Left untyped, so Moshi keeps whatever JSON value arrives, such as a string, a number, an
     * object as a Map, or null.
     */
    @Json(name = "province")
    var province: Any? = null

    @Json(name = "birthday")
    var birthday: String? = null

    @Json(name = "gender")
    var gender: Int = 0

    @Json(name = "is_nlp")
    var isNLP: Int = 0

    /**
     * Read from the key is_pll, even though the property is named isPCP.
     */
    @Json(name = "is_pll")
    var isPCP: Int = 0

    @Json(name = "is_okp")
    var isOKP: Int = 0

    @Json(name = "is_skp")
    var isSKP: Int = 0

    @Json(name = "is_deleted")
    var deleteFlag: Int = 0

    /**
     * Nullable, unlike updatedBy, so a JSON null is accepted here.
     */
    @Json(name = "created_by")
    var createdBy: Int? = null

    @Json(name = "created_at")
    var createdAt: String = ""

    @Json(name = "updated_at")
    var updatedAt: String = ""

    @Json(name = "notification_enable")
    var notificationEnable: Int = 0

    @Json(name = "isReceiveMail")
    var isReceiveMail: Int = 0

    @Json(name = "first_name")
    var firstName: String = ""

    @Json(name = "last_name")
    var lastName: String = ""

    @Json(name = "first_name_kana")
    var firstNameKana: String = ""

    @Json(name = "last_name_kana")
    var lastNameKana: String = ""

    @Json(name = "alias")
    var alias: String = ""

}
