/*
 * A serializable open base class holding a nullable date string and an integer method, which
 * defaults to zero.
 */
package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

@Serializable
open class HealthData {
    var date: String? = null
    var method: Int = 0
}
