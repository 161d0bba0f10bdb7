/*
 * Builds the in-store overview screen in code with Anko. The root is a constraint layout holding a
 * themed toolbar, the card RecyclerView and a hidden placeholder frame that stacks a loading
 * indicator with the empty-state view. Each view is stored in a lateinit property while createView
 * runs, so none of the properties may be read before createView has returned. A constraint set
 * then pins the toolbar to the top, places the card list below it with side margins, and stretches
 * the placeholder over the whole parent. Because the placeholder is added last, it draws above the
 * list when visible.
 */
package co.syvelix.view.instore.v2

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.appbar.MaterialToolbar
import com.wang.avi.AVLoadingIndicatorView
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.colorAttr
import org.jetbrains.anko.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.recyclerview.v7.recyclerView

class NewInStoreOverviewUIImpl : NewInStoreOverviewUI {

    /**
     * These are assigned only inside createView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var rootLayout: ConstraintLayout
    override lateinit var cardsRecyclerView: RecyclerView
    override lateinit var emptyStateViewUI: NewInstoreEmptyStateViewUI
    override lateinit var toolbar: MaterialToolbar
    override lateinit var loadingIndicator: AVLoadingIndicatorView
    override lateinit var placeHolderView: FrameLayout

    override fun createView(ui: AnkoContext<NewInStoreOverviewFragment>): View = with(ui) {
        constraintLayout {
            id = R.id.instoreOverviewConstraintLayout
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rootLayout = this

            // The toolbar is inflated with the base toolbar overlay followed by the in-store overlay
            val materialToolbar = AnkoMaterialComponents.MATERIAL_TOOLBAR(
                intArrayOf(R.style.WidgetOverlay_Zip_Toolbar, R.style.WidgetOverlay_Zip_Toolbar_Instore)
                    .fold(AnkoInternals.getContext(this)) { themedContext, theme -> ContextThemeWrapper(themedContext, theme) }
            ).apply {
                id = R.id.toolbar
                // The inset is added both as top padding and to the height in lparams, so the area
                // below the padding keeps the full toolbar height.
                topPadding = globalTopWindowInset
                title = context.getString(R.string.pay_instore)
                menu.add(R.string.toolbar_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }.also { AnkoInternals.addView(this, it) }
                .lparams(matchConstraint, dimen(R.dimen.toolbarHeight) + globalTopWindowInset)

            toolbar = materialToolbar

            cardsRecyclerView = recyclerView { id = R.id.instoreCardRecyclerView }.lparams(matchParent, matchParent)

            frameLayout {
                id = R.id.instoreOverviewPlaceholderContainer
                // The frame and its loading indicator both start hidden, so the card list shows
                // until a caller makes the placeholder visible.
                visibility = View.GONE

                loadingIndicator = customView<AVLoadingIndicatorView> {
                    id = R.id.instoreOverviewPlaceholderLoadingIndicator
                    visibility = View.GONE
                    setIndicator("BallPulseIndicator")
                    setIndicatorColor(context.colorAttr(R.attr.colorOnSurface))
                }.lparams(context.dip(50), context.dip(50), Gravity.CENTER)

                // createDelegate makes the empty-state view a child of this frame, next to the
                // loading indicator.
                emptyStateViewUI = NewInstoreEmptyStateViewUIImpl(AnkoContext.createDelegate(this)).also {
                    val container = it.viewStateViewContainer
                    // The container keeps its own params; the placeholder's params are replaced by the constraint params below
                    container.layoutParams = (container.layoutParams as ViewGroup.LayoutParams).apply {
                        this@frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                }
            }.lparams(matchParent, matchParent).also { placeHolderView = it }

            applyConstraintSet {
                toolbar {
                    // Pins the toolbar to the parent's top and both sides, which gives its
                    // matchConstraint width a real size.
                    connect(
                        TOPS of parentId,
                        HORIZONTAL of parentId
                    )
                }

                cardsRecyclerView {
                    // The list's top is offset from the toolbar's bottom by the sum of the toolbar
                    // height, the top inset and 16dp, and it is inset 24dp from each side.
                    connect(
                        TOP to BOTTOM of materialToolbar margin dimen(R.dimen.toolbarHeight) + globalTopWindowInset + dip(16),
                        HORIZONTAL of parentId margin dip(24)
                    )
                }

                placeHolderView {
                    // Covers the whole parent, including the toolbar area.
                    connect(ALL of parentId)
                }
            }
        }
    }
}
