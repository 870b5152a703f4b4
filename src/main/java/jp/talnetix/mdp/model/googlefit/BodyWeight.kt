/*
 * Serializable HealthData subtype holding a weight value and an optional fat value.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

/**
 * 体重計測データを表すクラス
 */
@Serializable
class BodyWeight(): HealthData() {
    var weight: Double = 0.0
    /**
     * Stays null unless a fat value is set.
     */
    var fat: Double? = null
}
