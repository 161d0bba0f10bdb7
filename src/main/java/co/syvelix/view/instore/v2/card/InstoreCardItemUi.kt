/*
 * Declares the view contract for an in-store card item built with Anko, rendering into a ViewGroup
 * parent. Callers reach each view of the card through its read-only property, so the views can be
 * updated after layout without lookups.
 */
package co.syvelix.view.instore.v2.card

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.jetbrains.anko.AnkoComponent

/**
 * Every property is val, so through this interface callers can change a view's state but cannot
 * swap the view itself.
 */
interface InstoreCardItemUi : AnkoComponent<ViewGroup> {
    val container: CardView
    val balanceTv: TextView
    val zipLogoImage: ImageView
    val statusTitleTv: TextView
    val statusCopyTv: TextView
    val productStatusText: TextView
    val qrButton: FloatingActionButton
    val expiryText: TextView
    val payIcon: ImageView
    val backgroundMaskView: View
    val generateBarCodeButton: MaterialButton
    val barcodeCard: MaterialCardView
    val barCodeImage: ImageView
    val barCodeText: TextView
    val progressBar: ProgressBar
    val barCodeContainer: LinearLayout
    /**
     * Calling this with no argument passes true; callers hide the balance only by passing false.
     */
    fun showBalance(shouldShow: Boolean = true)
}
