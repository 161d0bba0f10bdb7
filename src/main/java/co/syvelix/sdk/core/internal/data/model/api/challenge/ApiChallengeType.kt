/*
 * Challenge kinds with their JSON names; UNKNOWN has no @Json name, so it is read and written
 * under its own constant name.
 */
package co.syvelix.sdk.core.internal.data.model.api.challenge

import com.squareup.moshi.Json

enum class ApiChallengeType {
    @Json(name = "2fa")
    TWO_FACTOR,

    @Json(name = "web")
    WEB_LOGIN,

    @Json(name = "app")
    APP_LOGIN,

    UNKNOWN
}
