/*
 * Defines the contract for one onboarding carousel card and picks its implementation: create
 * returns the last-item UI when isLastItem is true, and otherwise the regular one, which also gets
 * the position.
 */
package co.syvelix.view.onboarding

import android.view.View
import android.view.ViewGroup

import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.logEvent

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

@Deprecated("The onboarding flow need re-design")
interface OnboardingPagerItemUi : AnkoComponent<ViewGroup> {
    val container: ViewGroup
    val clickableView: View
    val trackingValueName: String

    /**
     * Logs a carousel analytics event through the container's context, replacing newlines in
     * trackingValueName with spaces so the label is one line.
     */
    fun logCarouselEvent(action: String) {
        container.context.logEvent(
            page = "onboarding_carousel",
            funnel = "checklist",
            action = action,
            section = "carousel_card",
            label = trackingValueName.replace('\n', ' ')
        )
    }

    companion object {
        fun create(ui: AnkoContext<ViewGroup>, position: Int, isLastItem: Boolean, stage: OnboardingStage): OnboardingPagerItemUi = when {
            isLastItem -> OnboardingPagerLastItemUiImpl(ui, stage)
            else -> OnboardingPagerItemUiImpl(ui, position, stage)
        }
    }
}
