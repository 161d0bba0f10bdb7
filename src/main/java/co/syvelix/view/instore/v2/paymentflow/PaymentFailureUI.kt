/*
 * Names the two text views a payment-failure layout must expose, built through Anko for
 * PaymentFailureDialogFragment.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.widget.TextView

import androidx.fragment.app.DialogFragment

import org.jetbrains.anko.AnkoComponent

interface PaymentFailureUI<T : DialogFragment> : AnkoComponent<PaymentFailureDialogFragment> {
    val errorDescriptionTv: TextView
    val okayTv: TextView
}
