/*
 * Declares the views of the purchase-confirmation dialog, built with Anko for
 * ConfirmPurchaseDialogFragment.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView

import org.jetbrains.anko.AnkoComponent

/**
 * View definition container for ConfirmPurchaseUI
 */
interface ConfirmPurchaseUI<T : DialogFragment> : AnkoComponent<ConfirmPurchaseDialogFragment> {
    val confirmPurchaseText: TextView
    val confirmBtn: Button
    /**
     * This and paymentFailedIv are the only var members, so code holding the interface may
     * reassign them.
     */
    var loadingSuccessIv: LottieAnimationView
    var paymentFailedIv: ImageView
    val cancelButton: TextView
    val interestFreeText: TextView
    val processText: TextView
}
