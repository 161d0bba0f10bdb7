/*
 * Declares the views of the redeem screen, built through Anko for RewardsRedeemFragment. They
 * include the giftbox graphic, title and subtitle, the redeem button, three Lottie animations for
 * loading and redeem progress, a loading mask, an empty-state view and an error icon, plus one
 * entry point that takes a ViewState for the whole screen.
 */
package co.syvelix.view.reward.redeem

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface RewardsRedeemFragmentUi : AnkoComponent<RewardsRedeemFragment> {
    val container: ConstraintLayout
    val titleGuideline: Guideline
    val giftboxRedeemGraphicAv: LottieAnimationView
    val titleTv: TextView
    val subtitleTv: TextView
    val redeemBtn: MaterialButton
    val loadingIndicator: LottieAnimationView
    val loadingRedeemAnimView: LottieAnimationView
    val emptyStateViewUI: EmptyStateViewUI
    val loadingMaskFrame: FrameLayout
    val loadingRedeemAnimTextTv: TextView
    val redeemErrorIv: ImageView
    fun setupViewState(viewState: ViewState)
}
