/*
 * Defines a UI event whose only effect is to pass its fields to the fragment's analytics logger.
 */
package co.syvelix.view.common

import co.syvelix.util.EventType
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment

/**
 * Defaults describe a user-action click with every other field null; as a data class, two events
 * with equal fields compare equal.
 */
data class TrackingUiEvent(
    val eventType: EventType = EventType.USER_ACTION,
    val funnel: String? = null,
    val trackingAction: String? = "click",
    val account: String? = null,
    val label: String? = null,
    val value: String? = null,
    val section: String? = null,
    val position: Int? = null
) : UiEvent() {
    override val action: (AbstractFragment) -> Unit = { abstractFragment ->
        abstractFragment.logEvent(
            eventType = eventType,
            funnel = funnel,
            action = trackingAction,
            account = account,
            label = label,
            value = value,
            section = section,
            position = position
        )
    }
}
