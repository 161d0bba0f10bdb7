package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.Json

/**
 * Moshi matches server strings against these Json names, not the constant names. UNKNOWN has no
 * Json name and is the default status in RefereeDetails.
 */
enum class ReferralApplicationStatus {

    /**
     * Invite Sent
     */
    @Json(name = "InviteSent")
    INVITE_SENT,

    /**
     * Application Created
     */
    @Json(name = "ApplicationCreated")
    APPLICATION_CREATED,

    /**
     * Amount Credited
     */
    @Json(name = "AmountCredited")
    AMOUNT_CREDITED,

    /**
     * Expired Invite Again
     */
    @Json(name = "ExpiredInviteAgain")
    INVITE_AGAIN_EXPIRED,

    /**
     * Invite Again
     */
    @Json(name = "InviteAgain")
    INVITE_AGAIN,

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
