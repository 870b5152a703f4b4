/*
 * Serializable HealthData reading with a single temperature value defaulting to 0.0.
 */
package jp.talnetix.mdp.model.googlefit

@kotlinx.serialization.Serializable
class BodyTemperature : HealthData() {
    var temperature : Double = 0.0 // 体温
}
