// Stands in for Anko's design module (org.jetbrains.anko.design), which no registry serves: the
// Material Components layouts and views of the DSL. Written for androidx/material from the callers.
package org.jetbrains.anko.design

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** CoordinatorLayout whose children get CoordinatorLayout.LayoutParams through [lparams]. */
open class _CoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: CoordinatorLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = CoordinatorLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** CollapsingToolbarLayout whose DSL children get its LayoutParams (collapse mode etc.) through [lparams]. */
open class _CollapsingToolbarLayout(ctx: Context) : CollapsingToolbarLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: CollapsingToolbarLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = CollapsingToolbarLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** TextInputLayout as the DSL's typed receiver (its children come from XML). */
open class _TextInputLayout(ctx: Context) : TextInputLayout(ctx)

inline fun ViewManager.coordinatorLayout(init: _CoordinatorLayout.() -> Unit): CoordinatorLayout =
    ankoView(::_CoordinatorLayout, 0, init)

inline fun ViewManager.bottomNavigationView(init: BottomNavigationView.() -> Unit): BottomNavigationView =
    ankoView(::BottomNavigationView, 0, init)

inline fun ViewManager.floatingActionButton(init: FloatingActionButton.() -> Unit): FloatingActionButton =
    ankoView(::FloatingActionButton, 0, init)
