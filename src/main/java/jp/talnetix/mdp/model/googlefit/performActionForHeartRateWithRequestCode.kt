/*
 * Forwards the patient alias and date range unchanged to GoogleFitHelper.readHeartRateData,
 * callable only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForHeartRateWithRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readHeartRateData(patientAlias, startTime, endTime)
}
