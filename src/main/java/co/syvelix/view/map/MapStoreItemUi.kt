/*
 * Declares the views and URL fields that a store card exposes; MapItemAdapter's store view holder
 * delegates to this, and binding fills the fields.
 */
package co.syvelix.view.map

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

internal interface MapStoreItemUi : AnkoComponent<ViewGroup> {
    val headerTv: TextView
    val locationTv: TextView
    val categoryTv: TextView
    val storeIv: ImageView
    val container: ConstraintLayout
    var merchantUrl: String?
    var backgroundImageUrl: String?
}
