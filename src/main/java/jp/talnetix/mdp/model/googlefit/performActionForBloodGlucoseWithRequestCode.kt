/*
 * Forwards the patient alias and date range unchanged to GoogleFitHelper.readBloodGlucoseData,
 * callable only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForBloodGlucoseWithRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readBloodGlucoseData(patientAlias, startTime, endTime)
}
