/*
 * Lists the web-view destinations, each mapped by Moshi to a JSON name and given a display name,
 * plus a tracking name that sometimes differs from the display name.
 */
package co.syvelix.data.model.webview

import com.squareup.moshi.Json

enum class WebViewNavItemType(val displayName: String) {
    UNKNOWN("Unknown"),

    @Json(name = "signUp")
    SIGN_UP("Sign up"),

    @Json(name = "signIn")
    SIGN_IN("Sign in"),

    @Json(name = "overview")
    OVERVIEW("Overview"),

    @Json(name = "application")
    APPLICATION("Application"),

    @Json(name = "applicationApproved")
    APPLICATION_APPROVED("Application Approved"),

    @Json(name = "scheduledPayments")
    SCHEDULED_PAYMENTS("Update Payment Schedule"),

    @Json(name = "additionalPayment")
    ADDITIONAL_PAYMENT("Make Payment"),

    @Json(name = "recentActivities")
    RECENT_ACTIVITIES("Activities"),

    @Json(name = "limitIncrease")
    LIMIT_INCREASE("Limit Increase"),

    @Json(name = "acceptLimitIncrease")
    ACCEPT_LIMIT_INCREASE("Accept Limit Increase"),

    @Json(name = "inStoreCode")
    INSTORE_CODE("Instore code"),

    @Json(name = "statements")
    STATEMENTS("Statements"),

    @Json(name = "paymentMethods")
    PAYMENT_METHODS("Payment Methods"),

    @Json(name = "forgotPassword")
    FORGOT_PASSWORD("Forgot Password"),

    @Json(name = "bills")
    BILLS("Pay Bills"),

    @Json(name = "editPersonalDetails")
    EDIT_PERSONAL_DETAILS("Edit Personal Details"),
    /**
     * Ends the constants; Kotlin needs this semicolon before members follow.
     */
    ;

    /**
     * Five types override the display name here, for example PAYMENT_METHODS shows "Payment
     * Methods" but tracks "Edit Payment Method"; OVERVIEW falls through and tracks "Overview".
     */
    val trackingName: String
        get() =
            when (this) {
                PAYMENT_METHODS -> "Edit Payment Method"
                LIMIT_INCREASE -> "Account Limit Increase"
                // Shares its tracking name with LIMIT_INCREASE, so tracking cannot tell these two
                // apart.
                ACCEPT_LIMIT_INCREASE -> "Account Limit Increase"
                SCHEDULED_PAYMENTS -> "Update Schedule Payment"
                BILLS -> "Bills"
                else -> displayName
            }
}
