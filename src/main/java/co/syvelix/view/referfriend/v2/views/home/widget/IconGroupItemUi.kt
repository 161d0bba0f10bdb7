/*
 * Gives a letter icon's two views to the view holder, which delegates to it, and to the adapter's
 * binding.
 */
package co.syvelix.view.referfriend.v2.views.home.widget

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.AnkoComponent

interface IconGroupItemUi : AnkoComponent<ViewGroup> {
    val container: ConstraintLayout
    val iconTextView: TextView
}
