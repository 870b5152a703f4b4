/*
 * Step-count record extending HealthData with one integer value, defaulting to zero.
 */
package jp.talnetix.mdp.model.googlefit

/**
 * 歩数データ．
 */
@kotlinx.serialization.Serializable
class WalkSteps : HealthData() {
    var value: Int = 0
}
