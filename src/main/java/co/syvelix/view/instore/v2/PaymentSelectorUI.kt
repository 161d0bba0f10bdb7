/*
 * Declares the clickable views that the dialog subscribes to, built by an Anko component, and
 * renders PaymentSelectorViewData through ViewStateManager2.
 */
package co.syvelix.view.instore.v2

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.view.common.ViewStateManager2
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface PaymentSelectorUI : AnkoComponent<PaymentSelectorDialogFragment>,
    ViewStateManager2<PaymentSelectorViewData> {
    val instoreBarcodeOptionCL: ConstraintLayout
    val tapAndZipOptionCL: ConstraintLayout
    val tapAndZipEnableBtn: MaterialButton
    val tapAndZipMaskView: ImageView
}
