/*
 * Declares tracking hooks for screens: Observable and click-stream operators that attach analytics
 * events, with page, funnel and account defaults drawn from the implementer's properties.
 */
package co.syvelix.view.base

import android.view.View
import android.widget.TextView
import co.syvelix.util.EventType
import io.reactivex.Observable

interface TrackingContext {
    /**
     * Default page for every track call; required, unlike the optional names below.
     */
    val trackingPageName: String
    val trackingFunnelName: String?
    val trackingAccountName: String?

    val trackingValueName: String?
    val trackingLabelName: String?

    fun <T> Observable<T>.track(
        eventType: EventType = EventType.USER_ACTION,
        page: String = trackingPageName,
        funnel: String? = trackingFunnelName,
        action: String? = "click",
        account: String? = trackingAccountName,
        label: String? = null,
        value: Any? = null,
        section: String? = null,
        position: Int? = null
    ): Observable<T>

    /**
     * Variant whose fields are computed from each emitted item, so one stream can report per-item
     * labels or values; its defaults ignore the item and match the fixed overload.
     */
    fun <T> Observable<T>.track(
        eventType: (data: T) -> EventType = { EventType.USER_ACTION },
        page: (data: T) -> String? = { trackingPageName },
        funnel: (data: T) -> String? = { trackingFunnelName },
        action: (data: T) -> String? = { "click" },
        account: (data: T) -> String? = { trackingAccountName },
        label: (data: T) -> String? = { null },
        value: (data: T) -> Any? = { null },
        section: (data: T) -> String? = { null },
        position: (data: T) -> Int? = { null }
    ): Observable<T>

    /**
     * Default label is the view's current text when it is a TextView, otherwise null.
     */
    fun View.trackedClicks(
        eventType: EventType = EventType.USER_ACTION,
        page: String = trackingPageName,
        funnel: String? = trackingFunnelName,
        action: String? = "click",
        account: String? = trackingAccountName,
        label: String? = (this as? TextView)?.text?.toString(),
        value: Any? = null,
        section: String? = null,
        position: Int? = null
    ): Observable<Unit>
}
