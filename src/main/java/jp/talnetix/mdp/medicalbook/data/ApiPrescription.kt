/*
 * Describes one prescription record from JSON, with badge checks for its kind and a formatted
 * dispensing date. Identity rests on recordsId alone, so equals and hashCode let lists and sets
 * treat two objects with the same id as one record even when their other fields differ.
 */
package jp.talnetix.mdp.medicalbook.data

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import jp.talnetix.mdp.util.DateFormat
import jp.talnetix.mdp.util.toDate
import jp.talnetix.mdp.util.toString

open class ApiPrescription {
    @SerializedName("badge")
    @Json(name = "badge")
    var badge:String? = null

    @SerializedName("comment")
    @Json(name = "comment")
    var comment:Boolean=false

    @SerializedName("created_control")
    @Json(name = "created_control")
    var createdControl:String? = null

    @SerializedName("dispensing_date")
    @Json(name = "dispensing_date")
    var dispensingDate:String? = null

    @SerializedName("dispensing_name")
    @Json(name = "dispensing_name")
    var dispensingName:String? = null

    @SerializedName("drugs")
    @Json(name = "drugs")
    var drugs:List<ApiDrug>? = null

    @SerializedName("groups_id")
    @Json(name = "groups_id")
    var groupsId:Int=0

    @SerializedName("patient_alias")
    @Json(name = "patient_alias")
    var patientAlias:String? = null

    @SerializedName("prescription_name")
    @Json(name = "prescription_name")
    var prescriptionName:String? = null

    @SerializedName("records_id")
    @Json(name = "records_id")
    var recordsId:Int=0

    @SerializedName("updated_at")
    @Json(name = "updated_at")
    var updatedAt:String? = null

    /**
     * A null dispensingDate and a date that fails to parse as DB_DATE_HYPHEN both give an empty
     * string; otherwise the date is rendered in DATE_DO_WJP.
     */
    fun getDispensingFormatDate():String {
        dispensingDate?.let {
            it.toDate(DateFormat.DB_DATE_HYPHEN).let {
                it?.toString(DateFormat.DATE_DO_WJP).let {
                    return it ?: ""
                }
            }
        }?.let {
            return it
        }
        return ""
    }

    /**
     * Each badge check is an exact string comparison, so a null badge makes all four false and at
     * most one can be true.
     */
    fun isQrcode():Boolean{
        return badge=="QR"
    }
    fun isOtc():Boolean{
        return badge=="市販薬"
    }
    fun isCompounding():Boolean{
        return badge=="調剤"
    }
    fun isPrescription():Boolean{
        return badge=="処方薬"
    }

    /**
     * Uses is rather than an exact class check, so a subclass instance with the same recordsId
     * also compares equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ApiPrescription) {
            recordsId==other.recordsId
        } else {
            false
        }
    }

    /**
     * Only recordsId, the field equals compares, so prescriptions that compare equal hash alike.
     */
    override fun hashCode(): Int {
        return recordsId
    }
}
