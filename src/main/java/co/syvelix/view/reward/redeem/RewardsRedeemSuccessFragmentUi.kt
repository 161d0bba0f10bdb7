/*
 * Declares the success screen's views, built through Anko. confettiAnimationIv is the only var, so
 * it can be replaced after construction.
 */
package co.syvelix.view.reward.redeem

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface RewardsRedeemSuccessFragmentUi : AnkoComponent<RewardsRedeemSuccessFragment> {
    val container: ConstraintLayout
    var confettiAnimationIv: LottieAnimationView
    val titleTv: TextView
    val subtitleTv: TextView
    val doneBtn: MaterialButton
    val successIv: ImageView
}
