/*
 * Declares the views an expired-payment-method layout exposes, so the dialog fragment can forward
 * them to its layout delegate.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface PaymentMethodExpiredUI<in T : DialogFragment> : AnkoComponent<PaymentMethodExpiredDialogFragment> {
    val closeText: TextView
    val errorIv: ImageView
    val paymentExpiryButton: MaterialButton
    val paymentExpiryDescText: TextView
    val paymentExpiryTitle: TextView
}
