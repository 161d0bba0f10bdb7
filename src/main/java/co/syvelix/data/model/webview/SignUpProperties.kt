/*
 * Holds three required strings; @Json renames two JSON keys to "username" and "password".
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.Json

data class SignUpProperties(
    val link: String,
    @Json(name = "username") val usernameKey: String,
    @Json(name = "password") val passwordKey: String
)
