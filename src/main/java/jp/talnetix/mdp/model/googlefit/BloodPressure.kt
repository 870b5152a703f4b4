/*
 * Serializable HealthData reading with max, min and rate defaulting to zero, and ihb defaulting to
 * null.
 */
package jp.talnetix.mdp.model.googlefit

@kotlinx.serialization.Serializable
class BloodPressure : HealthData() {
    var max : Int = 0
    var min : Int = 0
    var rate : Int = 0
    var ihb : Int? = null // Irregular Heart Beat
}
