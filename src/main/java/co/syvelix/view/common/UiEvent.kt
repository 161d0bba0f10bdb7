package co.syvelix.view.common

import co.syvelix.view.base.AbstractFragment

/**
 * Represents one thing a user can do, which results in an action occurring in the fragment.
 *
 * These actions implement the Command pattern, encapsulating the action, but allowing it to be queued and used with a
 * PublishRelay.
 */
sealed class UiEvent {

    /**
     * Runs against the host fragment when the event is consumed, not when it is created.
     */
    abstract val action: (AbstractFragment) -> Unit
}
