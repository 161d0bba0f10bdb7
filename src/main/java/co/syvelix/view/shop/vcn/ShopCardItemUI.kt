/*
 * Declares every view in one virtual card row. ShopCardViewHolder exposes these views by
 * delegation, so the adapter can bind any Anko implementation through this contract.
 */
package co.syvelix.view.shop.vcn

import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface ShopCardItemUI : AnkoComponent<ViewGroup> {
    val container: LinearLayout
    val cardImage: ImageView
    val cardProductLogo: ImageView
    val cardOverlay: View
    val visaCardProviderLogoIv: ImageView
    val cardDetailsContainer: ConstraintLayout
    val cardNumberTV: TextView
    val expireDateTV: TextView
    val expireDateTitleTv: TextView
    val cvvTV: TextView
    val cvvTitleTv: TextView
    val accountInfoTV: TextView
    val cardContainer: CardView
    val nameTv: TextView
    val limitedUseTv: TextView
}
