// Stands in for Anko's support-v4 module (org.jetbrains.anko.support.v4), which no registry serves:
// the androidx core-ui layouts of the DSL and Fragment.UI. Written for androidx from the callers.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** NestedScrollView whose child gets FrameLayout.LayoutParams through [lparams]. */
open class _NestedScrollView(ctx: Context) : NestedScrollView(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.nestedScrollView(init: _NestedScrollView.() -> Unit): NestedScrollView =
    ankoView(::_NestedScrollView, 0, init)

inline fun ViewManager.drawerLayout(init: DrawerLayout.() -> Unit): DrawerLayout = ankoView(::DrawerLayout, 0, init)

inline fun ViewManager.viewPager(init: ViewPager.() -> Unit): ViewPager = ankoView(::ViewPager, 0, init)

/** Builds a view tree on the fragment's activity with this fragment as owner; read it from .view. */
inline fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
    AnkoContext.create(requireActivity(), this).apply(init)
