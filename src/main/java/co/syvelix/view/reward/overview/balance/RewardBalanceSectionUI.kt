/*
 * Declares the contract for an Anko-built reward balance card, with a progress bar between minimum
 * and maximum labels, a shimmer loading layer and a redeem area holding a Lottie gift box and
 * button.
 */
package co.syvelix.view.reward.overview.balance

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.robinhood.ticker.TickerView

import io.reactivex.subjects.PublishSubject
import io.supercharge.shimmerlayout.ShimmerLayout

import kotlin.Unit

import org.jetbrains.anko.AnkoComponent

interface RewardBalanceSectionUI : AnkoComponent<ViewGroup> {
    val containerFL: MaterialCardView
    val headlineTV: TextView
    /**
     * TickerView animates changes to its text character by character instead of replacing it at
     * once.
     */
    val titleTV: TickerView
    val progressBar: ProgressBar
    val minBalanceTV: TextView
    val maxBalanceTV: TextView
    val loadingContainerSL: ShimmerLayout
    val innerContainerCL: ConstraintLayout
    val confettiIV: ImageView
    val redeemContainerCL: ConstraintLayout
    val redeemInfoTV: TextView
    val redeemPendingAmountTV: TextView
    val redeemGiftboxLottieView: LottieAnimationView
    val redeemButton: MaterialButton
    /**
     * As a PublishSubject, launchRedeemSubject passes on only the redeem events emitted after a
     * subscriber attaches.
     */
    fun render(viewData: RewardBalanceSectionViewData, launchRedeemSubject: PublishSubject<Unit>)
}
