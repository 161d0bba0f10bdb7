/*
 * Handoff handler for the unauthorised event that waits out the auth manager's token broadcast,
 * then clears all cookies.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff

import io.reactivex.Completable

internal class UnAuthorisedHandoffDataHandler(val authManager: AuthManager) : BaseHandoffDataHandler() {
    override val event: Event get() = Event.UNAUTHORISED

    override fun handle(handoff: Handoff): Completable {
        // Completes only after nextTokenBroadcast terminates and the cookie-removal callback
        // fires; an error in the broadcast skips cookie removal.
        return authManager.nextTokenBroadcast.ignoreElements()
            .concatWith(
                Completable.create { emitter ->
                    authManager.removeAllCookies {
                        emitter.onComplete()
                    }
                }
            )
    }
}
