/*
 * Serializable generic holder pairing a mutable list of T with two counts, a target and a patient
 * alias.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GetHealthDataResponseData<T> {
    var data: MutableList<T> = mutableListOf()
    var dataMax: Int = 0
    var dataNumber: Int = 0
    var target: String? = null

    @SerialName("patient_alias")
    var patientAlias: String? = null
}
