/*
 * Builds an onboarding checklist tile as an ExploreTile whose defaults come from its stage and app
 * string resources. The id ends in the stage step, e.g. "_3" for MAKE_PURCHASE, so each stage's
 * tile gets a different id. View tracking uses the stage's brazeKey, which is null for some
 * stages, and click tracking copies view tracking unless given.
 */
package co.syvelix.data.model.service.onboarding

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.contentful.explore.ExploreTile

const val ONBOARDING_CARD_TRACKING_LABEL = "onboarding_tile"

const val ONBOARDING_FUNNEL = "checklist"

data class OnboardingCard(
    val stage: OnboardingStage,
    override val id: String = ZipApp.context.getString(R.string.explore_onboarding_card_id) + "_${stage.step}",
    override val order: Int = -1,
    override val internalName: String = ZipApp.context.getString(R.string.explore_onboarding_card_internal_name),
    override val versionEnabled: Boolean = true,
    override val viewTrackingLabel: String? = ONBOARDING_CARD_TRACKING_LABEL,
    override val viewTrackingValue: String? = stage.brazeKey,
    override val clickTrackingLabel: String? = viewTrackingLabel,
    override val clickTrackingValue: String? = viewTrackingValue
) : ExploreTile
