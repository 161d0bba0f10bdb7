/*
 * Builds the onboarding checklist screen with Anko: an outer ConstraintLayout holds a toolbar and
 * a NestedScrollView, and the scroll view's inner ConstraintLayout stacks a title, copy text, a
 * segmented progress bar and the checklist RecyclerView. Each view is stored in a lateinit
 * property during createView, so reading any of them before createView runs throws. Clicks from
 * the list reach callers through checklistItemClicks, which is handed to the adapter. Each
 * layout's constraints are applied last, because its ConstraintSet clones the children that exist
 * at that moment.
 */
package co.syvelix.view.onboarding

import android.animation.LayoutTransition
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.onboarding.SegmentedProgressBar

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.nestedScrollView

@Deprecated("The onboarding flow need re-design")
class OnboardingChecklistUiImpl : OnboardingChecklistUi {
    /**
     * The adapter is given this subject, so whatever it emits reaches subscribers here; a
     * PublishSubject delivers only to current subscribers, so items emitted before subscribing are
     * lost.
     */
    override val checklistItemClicks: PublishSubject<OnboardingStage> = PublishSubject.create()

    override lateinit var toolbar: Toolbar
    override lateinit var outerContainer: ConstraintLayout
    override lateinit var contentScrollView: NestedScrollView
    override lateinit var container: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var copyTV: TextView
    override lateinit var segmentedProgressBar: ProgressBar
    override lateinit var checkListRV: RecyclerView

    override fun createView(ui: AnkoContext<OnboardingChecklistFragment>): View {
        // The view model's displayedStage must be set before createView; if it is null the !!
        // throws NullPointerException. The stage goes to the adapter.
        val stage = ui.owner.onboardingViewModel.displayedStage!!

        return with(ui) {
            constraintLayout {
                id = R.id.onboardingChecklistOuterContainer
                // A clickable view consumes touches, so taps on empty areas stop here instead of
                // reaching views behind this screen.
                isClickable = true
                setBackgroundColorAttr(android.R.attr.colorBackground)
                layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

                // The toolbar's height is fixed at the toolbarHeight dimension, and the global top
                // window inset is added as top padding inside that height.
                toolbar = ankoView(AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar) {
                    id = R.id.toolbar
                    topPadding = globalTopWindowInset
                }.lparams(matchConstraint, dimen(R.dimen.toolbarHeight))

                contentScrollView = nestedScrollView {
                    id = R.id.nestedScrollView
                    // Stretches the inner container to at least the viewport height when its
                    // content is shorter.
                    isFillViewport = true

                    container = constraintLayout {
                        id = R.id.onboardingChecklistInnerContainer
                        // Animates layout changes of the inner container's children.
                        layoutTransition = LayoutTransition()
                        titleTV = ankoView(Title3::textViewFactory, 0) {
                            id = R.id.onboardingChecklistTitleTV
                            setText(R.string.onboarding_checklist_title)
                        }.lparams(matchConstraint, wrapContent)

                        copyTV = ankoView(HeadlineRegular::textViewFactory, 0) {
                            id = R.id.onboardingChecklistCopyTV
                            setText(R.string.onboarding_checklist_copy)
                        }.lparams(matchConstraint, wrapContent)

                        segmentedProgressBar = customView<SegmentedProgressBar> {
                            id = R.id.onboardingChecklistProgressBar
                            // With a max of 1000, progress is set in thousandths: a progress of
                            // 250 fills a quarter of the bar.
                            max = 1000
                            progress = 0
                            progressDrawable = context.getDrawable(R.drawable.progress_bar_onboarding_card)
                        }.lparams(matchConstraint, dip(12))

                        checkListRV = recyclerView {
                            id = R.id.onboardingChecklistRV
                            // Nested scrolling is off so the outer NestedScrollView alone scrolls;
                            // with wrapContent height the list grows to fit all its rows.
                            isNestedScrollingEnabled = false
                            layoutManager = LinearLayoutManager(context)
                            adapter = OnboardingChecklistAdapter(checklistItemClicks, stage)
                            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
                        }.lparams(matchConstraint, wrapContent)

                        // clone copies the constraints of the children added above, so this block
                        // has to stay after them; applyTo writes the edited set back.
                        _ConstraintSet().apply {
                            clone(this@constraintLayout)
                            val margin = dip(24)
                            titleTV.connect(
                                TOPS of parentId,
                                HORIZONTAL of parentId margin margin
                            )

                            copyTV.connect(
                                TOP to BOTTOM of titleTV margin dip(8),
                                HORIZONTAL of parentId margin margin
                            )

                            segmentedProgressBar.connect(
                                TOP to BOTTOM of copyTV margin dip(36),
                                HORIZONTAL of parentId margin margin
                            )

                            // No margin here, so the list spans the full width while the views
                            // above are inset 24dp on each side.
                            checkListRV.connect(
                                TOP to BOTTOM of segmentedProgressBar margin dip(32),
                                HORIZONTAL of parentId
                            )
                            applyTo(this@constraintLayout)
                        }
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchConstraint, matchConstraint)

                // The scroll view was sized matchConstraint in both directions, so these
                // constraints alone fix it between the toolbar's bottom and the parent's bottom,
                // at full width.
                _ConstraintSet().apply {
                    clone(this@constraintLayout)
                    toolbar.connect(
                        TOPS of parentId,
                        HORIZONTAL of parentId
                    )

                    contentScrollView.connect(
                        TOP to BOTTOM of toolbar,
                        HORIZONTAL of parentId,
                        BOTTOMS of parentId
                    )
                    applyTo(this@constraintLayout)
                }
            }
        }
    }
}
