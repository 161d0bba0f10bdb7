/*
 * Describes the reward overview screen for its fragment: a toolbar and status-bar inset, a balance
 * section, and a scrolling container holding the feed and activity sections. It also declares a
 * page-level empty-state view and the terms-and-conditions divider, button and group. Callers
 * drive the whole screen through render with page-level view data.
 */
package co.syvelix.view.reward.overview

import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.custom._Group
import co.syvelix.view.reward.overview.activity.RewardActivitySectionUI
import co.syvelix.view.reward.overview.balance.RewardBalanceSectionUI
import co.syvelix.view.reward.overview.feed.RewardFeedSectionUI

import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface RewardOverviewUI : AnkoComponent<RewardOverviewFragment> {

    val containerCL: ConstraintLayout

    val toolbar: Toolbar

    val balanceSectionUI: RewardBalanceSectionUI

    val sectionContainerNSV: NestedScrollView

    val sectionContainerCL: ConstraintLayout

    val feedSectionUI: RewardFeedSectionUI

    val activitySectionUI: RewardActivitySectionUI

    val emptyStateUI: EmptyStateViewUI

    val statusBarInset: View

    val termsAndConditionsGroup: _Group

    val termsAndConditionsDivider: View

    val termsAndConditionsButton: MaterialButton

    /**
     * Takes only the page-level state and exception, not any single section's data.
     */
    fun render(viewData: RewardOverviewPageViewData)
}
