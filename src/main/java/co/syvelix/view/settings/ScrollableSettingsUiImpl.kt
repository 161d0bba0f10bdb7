/*
 * Puts a settings screen's inner content inside a NestedScrollView so that long content can
 * scroll. The outer lambda creates the scroll view and a new _ConstraintLayout inside it, then
 * runs innerSettingsContent on that layout. It returns the scroll view, stretched by
 * matchConstraint on both axes.
 */
package co.syvelix.view.settings

import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import cz.alrenex.ankoconstraintlayout._ConstraintLayout

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.nestedScrollView

abstract class ScrollableSettingsUiImpl<T : AbstractSettingsFragment<T>> :
    AbstractSettingsUiImpl<T>() {
    override val outerSettingsContent: _ConstraintLayout.() -> ViewGroup =
        {
            nestedScrollView {
                // When the content is shorter than the viewport, the child is stretched to fill
                // it.
                isFillViewport = true

                AnkoInternals.addView(
                    this,
                    _ConstraintLayout(
                        AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
                    ).apply {
                        innerSettingsContent(this)
                    }
                )
            }.apply {
                // matchConstraint on both axes makes the size follow the constraints set on the
                // scroll view.
                layoutParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint).apply {
                    validate()
                }
            }
        }
}
