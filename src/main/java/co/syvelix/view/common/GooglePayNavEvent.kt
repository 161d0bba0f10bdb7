/*
 * Opens the Google Wallet app from a fragment, first logging the tap when a tracking model is
 * given.
 */
package co.syvelix.view.common

import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment

/**
 * Navigation event to launch Google Wallet App
 * */
class GooglePayNavEvent(
    val trackingModel: UiEventTrackingModel? = null,
) : UiEvent() {

    /**
     * If the Wallet package is not installed, there is no launch intent and nothing opens.
     */
    override val action: AbstractFragment.() -> Unit = {
        trackingModel?.let {
            logEvent(
                label = it.label,
                value = it.value,
                section = it.page,
            )
        }
        requireActivity().packageManager
            .getLaunchIntentForPackage("com.google.android.apps.walletnfcrel")
            ?.let { intent -> startActivity(intent) }
    }
}
