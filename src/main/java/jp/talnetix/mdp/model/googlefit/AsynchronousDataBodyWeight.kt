package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

/**
 * GoogleFit用データ転送オブジェクト
 */
@Serializable
data class AsynchronousDataBodyWeight(
    val body_weight: Double,
    val body_fat: Double?,
    val measured_at: String,
    val patient_alias: String?,
    val patient_record_body_weight_alias: String?,
    val created_at: String?,
    val updated_at: String?
)
