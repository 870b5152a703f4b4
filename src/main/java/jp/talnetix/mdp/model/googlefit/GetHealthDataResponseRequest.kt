/*
 * Generic serializable wrapper holding one optional health-data response payload.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

@Serializable
class GetHealthDataResponseRequest<T> {
    /**
     * Stays null when decoded input omits this field.
     */
    var getHealthData: GetHealthDataResponseData<T>? = null
}
