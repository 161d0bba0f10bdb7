/*
 * Declares the UNKNOWN event and otherwise relies entirely on BaseHandoffDataHandler's behaviour.
 */
package co.syvelix.di

import co.syvelix.data.model.Event

internal class DefaultHandoffDataHandler : BaseHandoffDataHandler() {

    override val event get() = Event.UNKNOWN
}
