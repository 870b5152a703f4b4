/*
 * Wraps a response body: the users under data, plus a message string.
 */
package jp.talnetix.mdp.model.data

import com.squareup.moshi.Json

data class UserDataList (
    @Json(name = "data")
    val users: List<UserData> = listOf(),

    @Json(name = "msg")
    val msg: String = ""
)
