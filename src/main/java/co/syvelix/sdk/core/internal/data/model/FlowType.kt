/*
 * Ties each flow to its auth request code and tracking funnel; GENERIC has neither.
 */
package co.syvelix.sdk.core.internal.data.model

import co.syvelix.sdk.core.internal.data.Constants

internal enum class FlowType(val authRequestCode: Int, val trackingFunnel: String?) {
    SUBSCRIPTION(Constants.ZIP_CLIENT_PAYMENT_AUTH_RC, "Subscription"),
    CHECKOUT(Constants.ZIP_CLIENT_OAUTH_RC, "Checkout"),
    GENERIC(-1, null),
    ;

    companion object {
        /**
         * A null or out-of-range ordinal, such as 5, falls back to GENERIC.
         */
        fun fromOrdinal(ordinal: Int?): FlowType =
            values().find { it.ordinal == ordinal } ?: GENERIC
    }
}
