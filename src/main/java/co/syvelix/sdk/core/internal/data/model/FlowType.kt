package co.syvelix.sdk.core.internal.data.model

internal enum class FlowType(val authRequestCode: Int, val trackingFunnel: String?) {
    SUBSCRIPTION(10002, "Subscription"),
    CHECKOUT(10001, "Checkout"),
    GENERIC(-1, null),
    ;

    companion object {
        /**
         * A null or unmatched ordinal yields GENERIC. Reordering the constants changes which
         * ordinal maps to which.
         */
        fun fromOrdinal(ordinal: Int?): FlowType =
            values().find { it.ordinal == ordinal } ?: GENERIC
    }
}
