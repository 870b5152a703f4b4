/*
 * Holds one body temperature reading with its measurement time, optional aliases and timestamps,
 * for kotlinx serialization.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

@Serializable
data class AsynchronousDataBodyTemperature(
    val body_temperature: Double,
    val measured_at: String,
    val patient_alias: String?,
    val patient_record_body_temperature_alias: String?,
    val created_at: String?,
    val updated_at: String?,
)
