/*
 * Forwards the patient alias and date range unchanged to GoogleFitHelper.readBodyWeightData,
 * callable only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForBodyWeightWithRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readBodyWeightData(patientAlias, startTime, endTime)
}
