/*
 * Extends HealthData with an integer glucose level and meal value, both zero until set.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

@Serializable
class BloodGlucose : HealthData() {
    var level: Int = 0
    var meal: Int = 0
}
