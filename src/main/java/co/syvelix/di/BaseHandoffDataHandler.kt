/*
 * Default handoff handler: reports Event.UNKNOWN and completes at once without doing any work.
 */
package co.syvelix.di

import co.syvelix.data.model.Event
import co.syvelix.data.model.webview.Handoff
import io.reactivex.Completable

abstract class BaseHandoffDataHandler : HandoffDataHandler {
    override val event: Event get() {
        return Event.UNKNOWN
    }

    override fun handle(handoff: Handoff): Completable{
        return Completable.complete()
    }
}
