package co.syvelix.view.instore.v2.paymentflow

import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import org.jetbrains.anko.AnkoComponent

/**
 * Getter/setter pairs let the layout builder store each view it creates and the fragment, which
 * delegates to this interface, read them back.
 */
interface PaymentSuccessFragmentUI : AnkoComponent<PaymentSuccessFragment> {

    fun getDoneTv(): TextView
    fun setDoneTv(value: TextView)

    fun getSuccessIv(): ImageView
    fun setSuccessIv(value: ImageView)

    fun getPaymentDetailTv(): TextView
    fun setPaymentDetailTv(value: TextView)

    fun getPaymentDateTv(): TextView
    fun setPaymentDateTv(value: TextView)

    fun getPaymentAccountTv(): TextView
    fun setPaymentAccountTv(value: TextView)

    fun getConfettiAnimationIv(): LottieAnimationView
    fun setConfettiAnimationIv(value: LottieAnimationView)
}
