// Stands in for Anko's cardview-v7 module (org.jetbrains.anko.cardview.v7), which no registry
// serves. Written for androidx CardView from the callers.
package org.jetbrains.anko.cardview.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** CardView (a FrameLayout) whose children get FrameLayout.LayoutParams through [lparams]. */
open class _CardView(ctx: Context) : CardView(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.cardView(init: _CardView.() -> Unit): CardView = ankoView(::_CardView, 0, init)
