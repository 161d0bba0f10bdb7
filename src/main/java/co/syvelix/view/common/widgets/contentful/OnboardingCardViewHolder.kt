/*
 * Wraps an onboarding card UI as a content view holder, delegating its interface members to that
 * UI.
 */
package co.syvelix.view.common.widgets.contentful

import co.syvelix.view.common.widgets.onboarding.OnboardingCardViewUI

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

internal class OnboardingCardViewHolder(onboardingCardViewUI: OnboardingCardViewUI):
    ContentItemViewHolder(onboardingCardViewUI.container),
    OnboardingCardViewUI by onboardingCardViewUI {
    /**
     * Starts disposed, so disposing before any subscription is a no-op.
     */
    var clicksDisposable: Disposable = Disposables.disposed()
}
