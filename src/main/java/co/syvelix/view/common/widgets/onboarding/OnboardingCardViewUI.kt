/*
 * Declares the contract for an Anko-built onboarding card whose views are created under a
 * ViewGroup owner and exposed as properties, with a mutable current stage and one method to redraw
 * the card for a stage, plus three shared Long delay constants.
 */
package co.syvelix.view.common.widgets.onboarding

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.data.model.service.onboarding.OnboardingStage

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoComponent

const val ONBOARDING_COMPLETE_ANIMATION_DELAY = 3000L
const val ONBOARDING_PROGRESS_ANIMATION_DELAY = 1000L
const val ONBOARDING_SUCCESS_MESSAGE_DELAY = 2000L

interface OnboardingCardViewUI: AnkoComponent<ViewGroup> {
    val container: MaterialCardView
    val onboardingCardCl: ConstraintLayout
    var stage: OnboardingStage
    val titleTV: TextView
    val copyTV: TextView
    val segmentedProgressBar: SegmentedProgressBar
    val successIV: ImageView
    val successCopyTV: TextView
    val onboardingSuccessConstraints: _ConstraintSet
    /**
     * Implementations inherit this false default and cannot declare their own, so callers omitting
     * withAnimation always get false.
     */
    fun setupStageView(onboardingStage: OnboardingStage, withAnimation: Boolean = false)
}
