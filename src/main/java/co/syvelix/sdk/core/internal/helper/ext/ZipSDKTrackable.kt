package co.syvelix.sdk.core.internal.helper.ext

import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.Action
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.Page
import co.syvelix.sdk.core.internal.module.TrackingModule

@Suppress("UNUSED")
internal interface ZipSDKTrackable {
    val trackingPage: Page?

    /**
     * Track a screen view for the current page.
     */
    fun trackPageView(
        page: Page? = trackingPage,
        label: String? = null,
    ) {
        // A null page, including a null trackingPage default, makes this a no-op.
        page?.let {
            TrackingModule.trackPageView(page = it, label = label)
        }
    }

    /**
     * Track a user action (click, check) for the current page.
     */
    fun trackUserAction(
        page: Page? = trackingPage,
        action: Action = Action.CLICK,
        label: String?,
    ) {
        // label has no default, so callers must pass it, even as null.
        page?.let {
            TrackingModule.trackUserAction(it, action, label)
        }
    }
}
