/*
 * Lists the views a numbered-list row must expose so the adapter's view holder can set its text
 * and icon.
 */
package co.syvelix.view.common.widgets

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface ZipStyledNumberedListItemUi : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val contentTv: TextView
    val iconIv: ImageView
}
