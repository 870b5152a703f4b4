/*
 * Gson DTO mapping the JSON reservation alias field onto a nullable property.
 */
package jp.talnetix.mdp.model.data

import com.google.gson.annotations.SerializedName

data class Reservation(
    @SerializedName("omi_service_reservation_alias")
    val omiServiceReservationAlias: String? = null
)
