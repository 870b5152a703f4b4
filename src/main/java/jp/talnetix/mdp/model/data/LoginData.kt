/*
 * The login response body. Moshi maps its snake_case JSON keys onto these properties, including
 * the nested user object.
 */
package jp.talnetix.mdp.model.data

import com.squareup.moshi.Json

data class LoginData(
        @Json(name = "access_token") val accessToken: String,
        @Json(name = "expires_in") val expiresIn: Long,
        @Json(name = "app_keycode") val appKeycode: String,
        @Json(name = "socketio_keycode") val socketioKeycode: String,
        @Json(name = "debug_hashed_keycode") val debugHashedKeyCode: String,
        @Json(name = "user") val user: UserData)
