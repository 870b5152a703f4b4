/*
 * Forwards the patient alias and date range unchanged to GoogleFitHelper.readBodyFatData, callable
 * only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForBodyFatWithRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readBodyFatData(patientAlias, startTime, endTime)
}
