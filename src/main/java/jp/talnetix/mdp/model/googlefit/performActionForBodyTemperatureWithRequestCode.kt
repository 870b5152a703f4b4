/*
 * Forwards the patient alias and start and end dates unchanged to
 * GoogleFitHelper.readBodyTemperatureData, callable only from suspending code.
 */
package jp.talnetix.mdp.model.googlefit

import java.util.Date

internal suspend fun performActionForBodyTemperatureWithRequestCode(
    patientAlias: String,
    startTime: Date,
    endTime: Date
) {
    GoogleFitHelper.readBodyTemperatureData(patientAlias, startTime, endTime)
}
