/*
 * Holds one walk-step count with its measurement time as a serializable record whose snake_case
 * property names become the JSON keys.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

@Serializable
data class AsynchronousDataWalkSteps(
    val walk_step: Int,
    val measured_at: String,
    val patient_alias: String?,
    val patient_record_walk_step_alias: String?,
    val created_at: String?,
    val updated_at: String?
)
