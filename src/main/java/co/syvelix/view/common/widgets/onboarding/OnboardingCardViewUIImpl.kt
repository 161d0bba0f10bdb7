/*
 * Builds an onboarding card as a material card wrapping a constraint layout with a title, a copy
 * line, a segmented progress bar and two hidden success views. The constructor runs createView,
 * which creates every view, fills the lateinit fields, applies the normal layout and prepares a
 * second constraint set for completion; only then does the caller's init receive the card.
 * Assigning stage afterwards either refreshes text and progress or, on COMPLETED, switches to the
 * success layout.
 */
package co.syvelix.view.common.widgets.onboarding

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.TextViewCompat

import co.syvelix.R
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.service.onboarding.get
import co.syvelix.util.animateTo
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.Title5
import co.syvelix.view.common.theme.ZipTypeface
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

class OnboardingCardViewUIImpl(
    ui: AnkoContext<out ViewGroup>,
    init: (MaterialCardView) -> Unit = {}
) : OnboardingCardViewUI {

    // The cast only changes the erased generic argument, so nothing is checked at runtime.
    @Suppress("UNCHECKED_CAST")
    val ui: AnkoContext<ViewGroup> = ui as AnkoContext<ViewGroup>

    override lateinit var onboardingCardCl: ConstraintLayout
    override lateinit var container: MaterialCardView
    override lateinit var titleTV: TextView
    override lateinit var copyTV: TextView
    override lateinit var segmentedProgressBar: SegmentedProgressBar
    override lateinit var successIV: ImageView
    override lateinit var successCopyTV: TextView
    override lateinit var onboardingSuccessConstraints: _ConstraintSet

    // Builds a new list from the lateinit fields on each read, so it must only be read after both
    // success views exist, as the visibility loop in createView does.
    private val onboardingSuccessViews: List<View>
        get() = listOf(
            successIV,
            successCopyTV
        )

    // The initializer writes the backing field without running the setter, so the title and copy
    // stay unset until stage is first assigned.
    override var stage: OnboardingStage = OnboardingStage.MAKE_PURCHASE
        set(value) {
            // The range check follows enum declaration order; a stage that is neither in the range
            // nor COMPLETED only updates the stored field.
            when {
                (value in OnboardingStage.MAKE_PURCHASE..OnboardingStage.EXPLORE_ZIP) ->
                    setupStageView(value)
                value == OnboardingStage.COMPLETED -> {
                    // Shows only the success icon and text and hides the title, copy and progress
                    // bar; this runs again each time COMPLETED is assigned.
                    onboardingSuccessConstraints.applyTo(onboardingCardCl)
                    container.isClickable = false // remove on-click effect
                }
            }
            field = value
        }

    override fun setupStageView(onboardingStage: OnboardingStage, withAnimation: Boolean) {
        with(onboardingStage) {
            // Title and copy come from string array resources looked up for this stage through the
            // imported get extension.
            titleTV.setText(R.array.onboarding_card_title.get(this))
            copyTV.setText(R.array.onboarding_card_copy.get(this))
            // The stage's progress is read on the bar's 0 to 1000 scale set in createView.
            when (withAnimation) {
                true -> segmentedProgressBar.animateTo(progress)
                false -> segmentedProgressBar.setProgress(progress)
            }
        }
    }

    // Runs after the property initializers, so by the time the caller's init sees container, every
    // lateinit view and the success constraint set are assigned.
    init {
        createView(this.ui).apply {
            init.invoke(container)
        }
    }

    // Works on the parameter ui, which shadows the cast property of the same name.
    override fun createView(ui: AnkoContext<out ViewGroup>): View {

        ui.apply {
            container = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, R.style.WidgetOverlay_Zip_CardView_OnboardingCard) {
                id = R.id.rewardBalanceCardContainer
                // Keeps the click feedback until the stage setter clears it on COMPLETED.
                isClickable = true

                onboardingCardCl =
                    ankoView({ _ConstraintLayout(it) }, 0) {
                        id = R.id.onboardingCardCl
                        titleTV = ankoView({ Headline.textViewFactory(it) }, 0) {
                            id = R.id.onboardingCardTitleTV
                            // sp() already returns pixels, hence the pixel unit; the text shrinks
                            // in 1 px steps from 16sp down to 13sp before ellipsizing.
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, sp(13), sp(16), 1, TypedValue.COMPLEX_UNIT_PX)
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchConstraint, wrapContent)
                        copyTV = ankoView({ Body2.textViewFactory(it) }, 0) {
                            id = R.id.onboardingCardCopyTV
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, sp(11), sp(14), 1, TypedValue.COMPLEX_UNIT_PX)
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(matchConstraint, wrapContent)
                        segmentedProgressBar =
                            customView<SegmentedProgressBar> {
                                id = R.id.onboardingCardProgressBar
                                max = 1000
                                progress = 0

                                // Throws if the drawable cannot be resolved.
                                progressDrawable = AppCompatResources.getDrawable(context, R.drawable.progress_bar_onboarding_card)!!
                            }.lparams(matchConstraint, height = dip(11))

                        // Celebration

                        successIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                            id = R.id.onboardingCardSuccessIV
                            // Both success views start GONE and only become visible through the
                            // completion constraint set.
                            visibility = View.GONE
                            setImageResource(R.drawable.ic_onboarding_success)
                        }.lparams(wrapContent, wrapContent) {
                            // The chain head is successIV, so packing keeps the icon and text side
                            // by side as a centred pair.
                            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                        }

                        successCopyTV = ankoView({ Title5.textViewFactory(it) }, 0) {
                            id = R.id.onboardingCardSuccessCopyTV
                            visibility = View.GONE
                            typeface = ZipTypeface.rubikBold
                            setText(R.string.onboarding_card_success_copy)
                        }

                        val margin = dip(16)
                        val successMargin = dip(4)

                        // Stacks the views from the bottom up: the bar sits 16dp above the bottom,
                        // the copy 16dp above the bar, and the title 4dp above the copy and 17dp
                        // below the top. Each spans the width between 16dp side margins because
                        // its width is matchConstraint.
                        _ConstraintSet().apply {
                            // Cloning copies the children's current constraints, so only the
                            // connections listed below change.
                            clone(this@ankoView)
                            titleTV {
                                connect(
                                    BOTTOM to TOP of copyTV margin successMargin,
                                    TOPS of parentId margin dip(17),
                                    HORIZONTAL of parentId margin margin
                                )
                            }
                            copyTV {
                                connect(
                                    BOTTOM to TOP of segmentedProgressBar margin margin,
                                    HORIZONTAL of parentId margin margin
                                )
                            }
                            segmentedProgressBar {
                                connect(
                                    BOTTOMS of parentId margin margin,
                                    HORIZONTAL of parentId margin margin
                                )
                            }
                            applyTo(this@ankoView)
                        }

                        // Celebration: kept aside and applied once the stage becomes COMPLETED

                        onboardingSuccessConstraints = _ConstraintSet().apply {
                            clone(this@ankoView)
                            // The icon and text link to each other in both directions, which forms
                            // the horizontal chain. The icon's bottom is aligned with the text,
                            // and the text is centred vertically.
                            successIV {
                                connect(
                                    STARTS of parentId,
                                    END to START of successCopyTV margin successMargin,
                                    BOTTOMS of successCopyTV)
                            }

                            successCopyTV {
                                connect(
                                    ENDS of parentId,
                                    START to END of successIV margin successMargin,
                                    VERTICAL of parentId
                                )
                            }
                            // Records a visibility for every child: VISIBLE for the two success
                            // views and GONE for all the others, compared by view identity.
                            this@ankoView.children.forEach { view ->
                                setVisibility(
                                    view.id,
                                    when (onboardingSuccessViews.contains(view)) {
                                        true -> View.VISIBLE
                                        false -> View.GONE
                                    }
                                )
                            }
                        }
                    }
            }
        }
        // The card is the root view; the constructor uses it only as the receiver of apply.
        return container
    }
}
