/*
 * Declares the views the receipt fragment fills in. The fragment delegates to an Anko-built
 * implementation, so these become its own properties.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import org.jetbrains.anko.AnkoComponent

interface PaymentSuccessFragmentUI : AnkoComponent<PaymentSuccessFragment> {

    var doneTv: TextView

    var successIv: ImageView

    var paymentDetailTv: TextView

    var paymentDateTv: TextView

    var paymentAccountTv: TextView

    var confettiAnimationIv: LottieAnimationView
}
