/*
 * Forwards the patient alias and date range unchanged to GoogleFitHelper.readHistoryData, callable
 * only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readHistoryData(patientAlias, startTime, endTime)
}
