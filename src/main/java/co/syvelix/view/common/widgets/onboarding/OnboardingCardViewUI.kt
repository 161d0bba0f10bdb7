package co.syvelix.view.common.widgets.onboarding

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.data.model.service.onboarding.OnboardingStage

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoComponent

interface OnboardingCardViewUI : AnkoComponent<ViewGroup> {
    var stage: OnboardingStage

    val container: MaterialCardView
    val titleTV: TextView
    val copyTV: TextView
    val segmentedProgressBar: ProgressBar

    val onboardingSuccessConstraints: _ConstraintSet
    val onboardingCardCl: ConstraintLayout
    val successIV: ImageView
    val successCopyTV: TextView
    /**
     * Kotlin overrides cannot redeclare default arguments, so every implementation animates unless
     * a caller passes false.
     */
    fun setupStageView(onboardingStage: OnboardingStage, withAnimation: Boolean = true)
}
