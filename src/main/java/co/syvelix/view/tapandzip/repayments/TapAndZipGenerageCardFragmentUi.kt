/*
 * Declares the views that a card-generation layout must expose, so the fragment can delegate to an
 * implementation and reach the title, body, buttons, animation and empty state as its own
 * properties. setupViewState switches what is shown for a given ViewState.
 */
package co.syvelix.view.tapandzip.repayments

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import org.jetbrains.anko.AnkoComponent

interface TapAndZipGenerageCardFragmentUi : AnkoComponent<TapAndZipGenerateCardFragment> {
    val container: ConstraintLayout
    val titleTv: TextView
    val bodyTv: TextView
    /**
     * The add-to-wallet tap target is a card view, not a button; the fragment subscribes to its
     * clicks.
     */
    val addToWalletButton: MaterialCardView
    val addLaterTextButton: MaterialButton
    val graphicIv: LottieAnimationView
    val emptyStateViewUI: EmptyStateViewUI

    fun setupViewState(viewState: ViewState)
}
