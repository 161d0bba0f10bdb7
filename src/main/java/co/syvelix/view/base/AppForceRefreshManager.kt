/*
 * Holds handlers that run when a full app refresh is requested. Registering and running are both
 * ignored unless allowAppForceRefresh is true. A handler whose identifier is already listed is
 * skipped. executeHandlers calls handlers from last registered to first, and unregistering clears
 * the list whatever the flag.
 */
package co.syvelix.view.base

interface AppForceRefreshManager {

    interface Handler {
        val identifier: String
        fun onForceRefresh()
    }

    val allowAppForceRefresh: Boolean
    val appForceRefreshHandlers: MutableList<Handler>

    fun executeHandlers() {
        if (allowAppForceRefresh) {
            appForceRefreshHandlers.reversed().forEach(fun (handler: Handler) { handler.onForceRefresh() })
        }
    }
    fun registerAppForceRefreshHandlers(vararg handlers: Handler) {
        if (allowAppForceRefresh) {
            handlers.forEach { handler ->
                val existingIndex = appForceRefreshHandlers.indexOfFirst { existingHandler ->
                    existingHandler.identifier == handler.identifier
                }
                if (existingIndex == -1)
                    appForceRefreshHandlers.add(handler)
            }
        }
    }

    fun unregisterAppForceRefreshHandlers() {
        appForceRefreshHandlers.clear()
    }
}
