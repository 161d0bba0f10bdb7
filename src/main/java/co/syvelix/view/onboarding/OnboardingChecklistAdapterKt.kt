/*
 * Names a checklist entry as a pair of stage and state, and reads those through stage and
 * checkListItemState instead of first and second.
 */
@file:JvmName("OnboardingChecklistAdapterKt")

package co.syvelix.view.onboarding

import co.syvelix.data.model.service.onboarding.OnboardingStage

@Deprecated("The onboarding flow need re-design")
typealias OnboardingChecklistItem = Pair<OnboardingStage, ChecklistItemState>

val Pair<OnboardingStage, ChecklistItemState>.stage: OnboardingStage
  get() = first

val Pair<OnboardingStage, ChecklistItemState>.checkListItemState: ChecklistItemState
  get() = second
