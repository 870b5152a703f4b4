package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

/**
 * 血圧の非同期データ
 */
@Serializable
data class AsynchronousDataBloodPressure(
    val minimum_blood_pressure: Int,
    val maximum_blood_pressure: Int,
    val heart_rate: Int,
    val ihb: Int?,
    val measured_at: String,
    val patient_alias: String?,
    val patient_record_blood_pressure_alias: String?,
    val created_at: String?,
    val updated_at: String?
)
