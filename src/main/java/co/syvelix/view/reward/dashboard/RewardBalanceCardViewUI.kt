/*
 * Declares the view contract for the dashboard reward balance card. It is an Anko component whose
 * state is driven by DashboardRewardBalanceCardViewData, and it exposes the views an
 * implementation builds: the shimmer loading container, the card views, the Lottie animation, the
 * progress bar and the text views.
 */
package co.syvelix.view.reward.dashboard

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.view.common.ViewStateManager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.card.MaterialCardView
import io.supercharge.shimmerlayout.ShimmerLayout
import org.jetbrains.anko.AnkoComponent

interface RewardBalanceCardViewUI :
    AnkoComponent<ViewGroup>, ViewStateManager2<DashboardRewardBalanceCardViewData> {

    val loadingContainerSL: ShimmerLayout

    val container: MaterialCardView

    val backgroundEndIV: ImageView

    val lottieAnimView: LottieAnimationView

    val titleTV: TextView

    val copyTV: TextView

    val balanceProgressBar: ProgressBar

    val cardCL: ConstraintLayout
}
