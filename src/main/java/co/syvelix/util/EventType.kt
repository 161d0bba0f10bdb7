package co.syvelix.util

/**
 * These are analytics/tracking event types grouping
 *
 * @property trackingName name used when tracking events of this type
 */
enum class EventType(val trackingName: String) {

    PAGE_VIEW("page_view"),

    USER_ACTION("user_action"),

    ERROR("error"),

    /**
     * Tracking names mix case styles; keep them exactly as written.
     */
    EMPTY_ACCOUNT("EmptyAccount"),

    FILLR_DATA_DUMP("FillrSKU")

}
