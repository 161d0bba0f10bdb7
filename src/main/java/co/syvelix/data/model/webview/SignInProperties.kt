/*
 * Holds three required strings whose JSON keys @Json sets to "username", "password" and
 * "signin_button".
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.Json

data class SignInProperties(
    @Json(name = "username") val usernameInputId: String,
    @Json(name = "password") val passwordInputId: String,
    @Json(name = "signin_button") val signInButtonId: String
)
