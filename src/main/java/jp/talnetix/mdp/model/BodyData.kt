/*
 * Holds a response payload of any type with its message text.
 */
package jp.talnetix.mdp.model

data class BodyData (
    var data: Any,
    var msg: String
)
