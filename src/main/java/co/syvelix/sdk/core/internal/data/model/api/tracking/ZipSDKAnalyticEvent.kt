/*
 * Models one analytics event and the JSON names Moshi uses for it. Only type is required; page,
 * funnel, action, label and error default to null, and timestamp defaults to
 * currentTimestampInSeconds. The nested enums map constants to wire strings through @Json, and
 * toString prints only the fields that are set.
 */
package co.syvelix.sdk.core.internal.data.model.api.tracking

import co.syvelix.sdk.core.internal.helper.ext.currentTimestampInSeconds
import com.squareup.moshi.Json

internal data class ZipSDKAnalyticEvent(
    val type: EventType,
    val page: String? = null,
    val funnel: String? = null,
    val action: Action? = null,
    val label: String? = null,
    val timestamp: Int = currentTimestampInSeconds,
    val error: TrackableError? = null
) {

    enum class EventType {
        @Json(name = "page_view")
        PAGE_VIEW,

        @Json(name = "user_action")
        USER_ACTION,

        @Json(name = "sdk_general")
        GENERAL,

        @Json(name = "sdk_error")
        ERROR,

        @Json(name = "sdk_auth")
        AUTH,

        @Json(name = "sdk_checkout")
        CHECKOUT,

        @Json(name = "sdk_subscription")
        SUBSCRIPTION

    }

    enum class Action {
        @Json(name = "view")
        VIEW,

        @Json(name = "click")
        CLICK,

        @Json(name = "sdk_initiate")
        SDK_INITIATE,

        @Json(name = "sdk_launch")
        SDK_LAUNCH,

        @Json(name = "sdk_dismiss")
        SDK_DISMISS,

        @Json(name = "auto_login")
        AUTO_LOGIN,

        @Json(name = "web_login")
        WEB_LOGIN,

        @Json(name = "app_login")
        APP_LOGIN,

        @Json(name = "get_customer")
        GET_CUSTOMER,

        @Json(name = "logout")
        LOGOUT,

        @Json(name = "get_cart")
        GET_CART,

        @Json(name = "get_account")
        GET_ACCOUNT,

        @Json(name = "checkout")
        CHECKOUT,

        @Json(name = "charge")
        CHARGE,

        @Json(name = "sdk_api_retry")
        SDK_API_RETRY
    }

    data class TrackableError(

        val type: String,
        val description: String?,
        val detail: String?,
    ) {
        /**
         * Leaves detail out, so printed errors show only type and description.
         */
        override fun toString(): String =
            "TrackableError(type=$type, description=$description)"
    }

    /**
     * The page field is a plain String, so these constants are not enforced on events; pageName
     * holds readable text such as "web login".
     */
    enum class Page(val pageName: String) {
        ACCOUNT_SELECTOR_PAGE("account selector"),
        ACKNOWLEDGEMENT_PAGE("acknowledgement"),
        CHECKOUT_PAGE("checkout"),
        CHALLENGE_PAGE("challenge"),
        WEB_LOGIN("web login")
    }

    /**
     * Null optional fields are skipped. For example, type=PAGE_VIEW with page="checkout" prints
     * "ZipSDKAnalyticEvent(type=PAGE_VIEW, page=checkout, timestamp=…)".
     */
    override fun toString(): String {
        return "ZipSDKAnalyticEvent(type=$type" +
                (page?.let { ", page=$it" } ?: "") +
                (funnel?.let { ", funnel=$it" } ?: "") +
                (action?.let { ", action=$it" } ?: "") +
                (label?.let { ", label=$it" } ?: "") +
                ", timestamp=$timestamp" +
                (error?.let { ", error=$it " } ?: "") +
                ")"
    }
}
