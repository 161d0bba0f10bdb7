/*
 * Lists the views that one deal row exposes. The adapter builds the row with createView, keeps it
 * in a view holder, and fills the fields on each bind.
 */
package co.syvelix.view.shop.deals

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface DealsItemUi : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val titleTv: TextView
    val subtitleTv: TextView
    val codeTv: TextView
    val endDateTv: TextView
    val codeCopyBtn: MaterialButton
    val termsAndConditionsTv: TextView
}
