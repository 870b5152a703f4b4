/*
 * Holds one patient's fields as Moshi maps them from JSON, with each property tied to a key by its
 * @Json name and each default standing until a value is assigned.
 */
package jp.talnetix.mdp.model.data

import com.squareup.moshi.Json

import jp.talnetix.mdp.validation.type.FamilyRelationshipType

class PatientData {
    @Json(name = "id") var patientId: Long = -1;
    @Json(name = "users_id") var userId: Long = -1;

    /**
     * Filled from the JSON key first_name, while firstNameKanji below comes from last_name; the
     * kana pair follows the same crossing.
     */
    @Json(name = "first_name") var familyNameKanji = "";
    @Json(name = "last_name") var firstNameKanji = "";
    @Json(name = "first_name_kana") var familyNameKana = "";
    @Json(name = "last_name_kana") var firstNameKana = "";
    @Json(name = "birthday") var birthday = "";
    /**
     * Raw integer form of the family relationship, which starts at the Principal value.
     */
    @Json(name = "in_family_type") var _familyRelationship: Int = FamilyRelationshipType.Principal.rawValue;

    @Json(name = "alias") var alias = "";
    @Json(name = "created_at") var createdAt = "";
    @Json(name = "updated_at") var updatedAt = "";

    @Json(name = "created_by") var createdBy: Long = 0
    @Json(name = "gender") var gender: Int = 0
    @Json(name = "height") var height: Float = 0.0f
    @Json(name = "is_deleted") var is_deleted: Int = 0
    @Json(name = "is_public_birthday") var publicBirthday: Int = 0
    @Json(name = "updated_by") var updatedBy: Long = 0

    @Json(name = "user_type") var userType: Int = 0
    @Json(name = "weight") var weight: Float = 0.0f
}
