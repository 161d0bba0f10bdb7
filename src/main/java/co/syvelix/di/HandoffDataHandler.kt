/*
 * Contract for reacting to a Handoff tied to one Event, returned as a Completable.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff
import io.reactivex.Completable

interface HandoffDataHandler {
    val event: Event
    fun handle(handoff: Handoff): Completable
}
