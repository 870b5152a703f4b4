/*
 * Holds one staff record that Gson decodes, with @SerializedName mapping snake_case JSON keys onto
 * properties. Every field is optional, and only the full name is non-nullable, with a fixed
 * default.
 */
package jp.talnetix.mdp.model.data

import com.google.gson.annotations.SerializedName

data class Staff (

    val birthday: String? = null,

    @SerializedName("store_alias") val storeAlias: String? = null,

    @SerializedName("first_name_kanji") val firstNameKanji: String? = null,

    @SerializedName("last_name_kana") val lastNameKana: String? = null,

    @SerializedName("staff_alias") val staffAlias: String? = null,

    @SerializedName("full_name_kanji") val fullName: String = "薬局",

    val id: String? = null,

    val email: String? = null,

    val username: String? = null

)
