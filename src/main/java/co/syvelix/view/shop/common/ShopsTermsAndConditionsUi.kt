/*
 * Lists the views that a terms and conditions UI must expose to its fragment. The fragment reads
 * them, such as listItemsRv and continueBtn, in onStart, after createView has built them.
 */
package co.syvelix.view.shop.common

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface ShopsTermsAndConditionsUi : AnkoComponent<ShopsTermsAndConditionsFragment> {
    val container: ConstraintLayout
    val toolbar: MaterialToolbar
    val imageView: ImageView
    val titleTv: TextView
    val copyTv: TextView
    val sectionHeadingTv: TextView
    val listItemsRv: RecyclerView
    val buttonsContainer: View
    val continueBtn: MaterialButton
}
