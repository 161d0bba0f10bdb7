/*
 * Declares a source of UI events that lets a view's click be bound to a given event.
 */
package co.syvelix.view.common

import android.view.View
import com.jakewharton.rxrelay2.PublishRelay

/**
 * Allows views to provide UiEvents
 */
interface UiEventSource {

    val uiEvents: PublishRelay<UiEvent>

    var View.uiEvent: UiEvent?
        get() {
            throw UnsupportedOperationException()
        }
        set(uiEvent) {
            // Setting an event makes each click publish it on uiEvents, and setting null clears
            // the listener; reading the property throws.
            setOnClickListener( if (uiEvent != null) {
                { uiEvents.accept(uiEvent) }
            } else {
                null
            })
        }

}
