package co.syvelix.view.main

import androidx.lifecycle.LifecycleOwner

/**
 * Each method is an extension on T, so it is called with the lifecycle owner as receiver.
 */
interface TooltipHelper<T : LifecycleOwner> : LifecycleHelper<T> {
    /**
     * Dismiss current tooltip view.
     */
    fun T.dismissTooltip()

    /**
     * Set up the tooltips of the bottom navigation.
     */
    fun T.setupBottomNavTooltips()

    /**
     * Subscribes to the events that trigger
     * the display or dismissal of a tooltip.
     */
    fun T.subscribeTooltipEvents()
}
