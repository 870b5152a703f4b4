/*
 * Forwards the patient alias and start and end dates unchanged to
 * GoogleFitHelper.readBloodPressureData, callable only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForBloodPressureWithRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readBloodPressureData(patientAlias, startTime, endTime)
}
