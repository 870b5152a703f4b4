/*
 * Carries one blood glucose measurement for serialization, with optional aliases and timestamps.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

/**
 * Property names double as serialized keys, so renaming one changes the format.
 */
@Serializable
data class AsynchronousDataBloodGlucose(
    val blood_glucose_level: Int,
    val timing_type: Int,
    val measurement_timing: Int,
    val measured_at: String,
    val patient_alias: String?,
    val patient_record_blood_glucose_alias: String?,
    val created_at: String?,
    val updated_at: String?
)
