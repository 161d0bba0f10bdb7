/*
 * Builds the settings page as a constraint layout holding a toolbar, a title and a content
 * container, then chains every visible child vertically from the top. Subclasses supply
 * innerSettingsContent, and they may replace the outerSettingsContent wrapper. The two view
 * properties are lateinit, so they are assigned only during createView.
 */
package co.syvelix.view.settings

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.updatePaddingRelative

import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.appbar.MaterialToolbar

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

abstract class AbstractSettingsUiImpl<T : AbstractSettingsFragment<T>> : AbstractSettingsUi<T> {

    override lateinit var settingsTitleTv: TextView

    override lateinit var settingsToolbar: MaterialToolbar

    /**
     * Runs as the init block of the nested constraint layout, so a subclass adds its page views
     * here.
     */
    abstract val innerSettingsContent: _ConstraintLayout.() -> Unit

    /**
     * The default nests a constraint layout sized by its constraints, and any override must return
     * the ViewGroup that then receives the outerSettingsContainer id.
     */
    open val outerSettingsContent: _ConstraintLayout.() -> ViewGroup = {
        ankoView({ _ConstraintLayout(it) }, theme = 0, init = innerSettingsContent)
            .lparams(matchConstraint, matchConstraint)
    }

    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        ankoView({ _ConstraintLayout(it) }, theme = 0) {
            setBackgroundColorAttr(android.R.attr.colorBackground)
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                topMargin = globalTopWindowInset
            }

            settingsToolbar = ankoView(
                AnkoMaterialComponents.MATERIAL_TOOLBAR,
                theme = R.style.WidgetOverlay_Zip_Toolbar
            ) {
                id = R.id.toolbar
            }.lparams(matchConstraint, wrapContent)

            settingsTitleTv = ankoView({ Title2Bold.textViewFactory(it) }, theme = 0) {
                id = R.id.settingsTitleTv
                updatePaddingRelative(
                    start = context.dip(16),
                    top = context.dip(8),
                    bottom = context.dip(4)
                )
            }.lparams(matchConstraint, wrapContent)

            val outerContent = outerSettingsContent().apply {
                id = R.id.outerSettingsContainer
            }

            val layoutChildren = children
            val constraintSet = _ConstraintSet()
            // Clone reads each child by its id, which is why the toolbar, the title and the
            // container get ids before this point.
            constraintSet.clone(this)
            with(constraintSet) {
                // Chains the visible children vertically, each one below the previous
                val listChildren = layoutChildren
                    .filter { it.visibility != View.GONE }
                // first() throws if every child is GONE, so at least one child must stay visible.
                val firstChild = listChildren.first()
                firstChild.connect(
                    SideSideViewId(TOPS, parentId),
                    SideSideViewId(HORIZONTAL, parentId)
                )

                // Consecutive visible children are paired, giving toolbar/title and
                // title/container, and a GONE child is skipped so its successor hangs below the
                // one before it.
                listChildren.windowed(2).forEach { (prevChild, nextChild) ->
                    nextChild.connect(
                        SideSideView(SideSide(TOP, BOTTOM), prevChild),
                        SideSideViewId(HORIZONTAL, parentId)
                    )
                }

                // Pinning the bottom to the parent, with the top already chained, lets the
                // zero-height container fill the space left below the title.
                outerContent.connect(
                    SideSideViewId(BOTTOMS, parentId)
                )
            }
            constraintSet.applyTo(this)
        }
    }
}
