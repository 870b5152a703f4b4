/*
 * Serializable holder of start, end, target and patient alias strings; all default to null, and
 * patientAlias is written as patient_alias.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GetHealthDataRequest {
    var start: String? = null
    var end: String? = null
    var target: String? = null

    @SerialName("patient_alias")
    var patientAlias: String? = null
}
