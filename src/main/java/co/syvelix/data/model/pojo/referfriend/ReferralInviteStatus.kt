/*
 * Moshi reads these invite result values from JSON using each @Json name. UNKNOWN has no
 * annotation, so Moshi matches it by its constant name.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.Json

enum class ReferralInviteStatus {

    /**
     * Success
     */
    @Json(name = "Success")
    SUCCESS,

    /**
     * Expired
     */
    @Json(name = "Expired")
    EXPIRED,

    /**
     * User Already Invited
     */
    @Json(name = "UserAlreadyInvited")
    USER_ALREADY_INVITED,

    /**
     * User Already Registered
     */
    @Json(name = "UserAlreadyRegistered")
    USER_ALREADY_REGISTERED,

    UNKNOWN
}
