package co.syvelix.view.deeplink

/**
 * Deep link destinations compared against incoming [RouteMessage]s. Built from the [Route] tree
 * when read, because the scheme and host are string resources.
 */
object DeeplinkUri {
    /**
     * "<scheme>://<host>/cards/provision"
     */
    val TAP_AND_ZIP_PATH_PROVISION: String
        get() = Route.TAP_AND_ZIP_PROVISION.toDeeplinkUrl()
}
