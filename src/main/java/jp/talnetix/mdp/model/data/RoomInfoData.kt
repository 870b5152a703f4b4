package jp.talnetix.mdp.model.data

/**
 * Immutable value pairing a room string with its token string.
 */
data class RoomInfoData(
    val room: String,
    val token: String
)
