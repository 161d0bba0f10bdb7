/*
 * Route constants form a tree. Each RouteDefinition holds one path segment and lists its child
 * routes, and the RoutePath helpers walk that tree to find parents and build full deep link URLs.
 * Each child is declared above its parent, so it is already initialised when the parent's list is
 * built.
 */
package co.syvelix.view.deeplink

/**
 * Deeplink routes. A route's sub paths are its child routes.
 */
enum class Route(val definition: RouteDefinition) {

    /**
     * UNKNOWN is used by emptyRouteMessage and has no parent, so its URL is only its own segment
     * under the host.
     */
    UNKNOWN(RouteDefinition("unknown")),

    // ---------- Root ----------:
    FEED(RouteDefinition("feed")),
    WALLET(RouteDefinition("wallet")),
    MAP(RouteDefinition("map")),

    // ---------- Pin ----------:
    GIFTCARD(RouteDefinition("giftcards")),

    // ---------- Tap & Zip ----------:
    TAP_AND_ZIP_ACTIVATE(RouteDefinition("activate")),
    TAP_AND_ZIP_SET_PIN_SUCCESS(RouteDefinition("pin-success")),
    TAP_AND_ZIP_PROVISION(RouteDefinition("provision")),
    TAP_AND_ZIP(
        RouteDefinition(
            "cards",
            listOf(
                TAP_AND_ZIP_SET_PIN_SUCCESS,
                TAP_AND_ZIP_ACTIVATE,
                TAP_AND_ZIP_PROVISION
            )
        )
    ),

    // ---------- OCR ----------:
    OCR_EXIT(RouteDefinition("exit")),
    OCR_BACK(RouteDefinition("back")),
    OCR_SUCCESS(RouteDefinition("success")),
    OCR(
        RouteDefinition(
            "ocr",
            listOf(OCR_EXIT, OCR_BACK, OCR_SUCCESS)
        )
    ),

    // ---------- Explore ----------:
    EXPLORE_INVITE_FRIEND(RouteDefinition("invite-friend")),
    EXPLORE_SHOP(RouteDefinition("shop")),
    EXPLORE_DEALS(RouteDefinition("deals")),
    EXPLORE(
        RouteDefinition(
            "explore",
            listOf(EXPLORE_INVITE_FRIEND, EXPLORE_SHOP, EXPLORE_DEALS)
        )
    ),

    // Rewards:
    REWARD_ACTIVITY(RouteDefinition("activity")),
    /**
     * getRoute returns the first entry in declaration order whose segment matches. Segments such
     * as activity must therefore stay unique, or a later duplicate is never found.
     */
    REWARD(
        RouteDefinition(
            "rewards",
            listOf(REWARD_ACTIVITY)
        )
    )
}
