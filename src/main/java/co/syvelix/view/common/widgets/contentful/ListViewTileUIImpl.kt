/*
 * Builds a card-style list tile: a material card holding a vertical layout with a top inset
 * spacer, tag, heading and subheading text, a divided recycler list and, in full-screen mode, a
 * footer button. The constructor runs createView at once, so every lateinit view is assigned
 * before sharedElementViews or parentTransitionName reads it. isFullScreen switches between two
 * layouts: full screen gets the window inset and footer, while the embedded form gets outer card
 * margins, a zero-height spacer and a null footerBtn. After building, all children except the list
 * get 24dp side margins, so only the list spans the card's full width.
 */
package co.syvelix.view.common.widgets.contentful

import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.ZipLogger
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.theme.Title4
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.TouchInterceptingLinearLayout
import co.syvelix.view.map.PaddedDividerItemDecoration
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.space
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class ListViewTileUIImpl(
    ui: AnkoContext<ViewGroup>,
    private val isFullScreen: Boolean = true
) : ListViewTileUI,ZipLogger {

    /**
     * Each lateinit view is assigned inside createView while its widget is built.
     */
    override lateinit var listLinearLayout: TouchInterceptingLinearLayout
    override lateinit var container: MaterialCardView
    override lateinit var tagTV: TextView
    override lateinit var headingTV: TextView
    override lateinit var subheadingTV: TextView
    override lateinit var listItemRV: RecyclerView
    private lateinit var topInsetSpace: Space
    /**
     * Stays null unless isFullScreen, so callers must null-check it.
     */
    override var footerBtn : MaterialButton?  = null

    /**
     * This init follows the footerBtn initializer, so its null is set first and the button
     * assigned here is not overwritten.
     */
    init {
        createView(ui)
    }

    /**
     * A fresh list is built on each read, in top-down layout order.
     */
    override val sharedElementViews: List<View>
        get() = listOf(
            container,
            topInsetSpace,
            tagTV,
            headingTV,
            subheadingTV,
            listItemRV,
            listLinearLayout
        )

    // Transition name of the first shared element view that has one
    override val parentTransitionName: String
        get() = sharedElementViews.first { it.transitionName != null }.transitionName

     /**
      * with(ui) returns the card built below, which is the result of this call.
      */
     override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        // theme 0 makes Anko skip wrapping the context in a theme.
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
            id = R.id.exploreListViewCard
            container = this

            // The card is laid out as a RecyclerView item; for example, embedded mode gives it
            // 36dp above and below and 16dp at each side, full screen none.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent).apply {
                if(!isFullScreen){
                    verticalMargin = dip(36)
                    horizontalMargin = dip(16)
                }
            }

            customView<TouchInterceptingLinearLayout> {
                listLinearLayout = this

                orientation = LinearLayout.VERTICAL
                id = R.id.exploreListViewContainerLl

                // In full screen the spacer's height equals the top window inset, pushing the text
                // below the system bar area.
                topInsetSpace = space {
                    id = R.id.exploreListViewTopInsetSpace

                }.lparams(width =  matchParent,height = if(isFullScreen) globalTopWindowInset else 0)


                ankoView({ ctx -> Body2Medium.textViewFactory(ctx) }, theme = 0) {
                    tagTV = this
                    id = R.id.exploreListViewTagTV
                    isAllCaps = true
                }.lparams(width = matchParent,height = wrapContent){
                    topMargin = dip(24)
                }

                ankoView({ ctx -> Title4.textViewFactory(ctx) }, theme = 0) {
                    headingTV = this
                    id = R.id.exploreListViewHeadingTV
                }.lparams(width = matchParent,height = wrapContent){
                    topMargin = dip(8)
                }

                ankoView({ ctx -> Body1.textViewFactory(ctx) }, theme = 0) {
                    subheadingTV = this
                    id = R.id.exploreListViewSubheadingTV
                }.lparams(width = matchParent,height = wrapContent){
                    topMargin = dip(4)
                }

                listItemRV = recyclerView {
                    id = R.id.exploreListViewItemRV
                    layoutManager = LinearLayoutManager(ui.ctx)
                    isFocusable = false
                    isFocusableInTouchMode = false
                    // With nested scrolling off, this list does not join nested scrolling with an
                    // enclosing scrolling parent.
                    isNestedScrollingEnabled = false
                    // A null animator makes item changes show at once, unanimated.
                    itemAnimator = null
                    // Dark themes draw the dividers with a themed context
                    val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
                    // skipLastItem leaves the final row without a divider.
                    addItemDecoration(PaddedDividerItemDecoration(context = when{
                        // data 0 means the isLightTheme attribute is false, so only that case gets
                        // the wrapped divider style.
                        activity.attr(R.attr.isLightTheme).data == 0 -> ContextThemeWrapper(ui.ctx,R.style.Widget_Zip_RecyclerView_ListViewTileDecoration)
                        else -> ui.ctx
                    }, skipLastItem = true))
                }.lparams(width = matchParent,height = wrapContent){
                    topMargin = dip(8)
                }

                if(isFullScreen){
                    footerBtn =  ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Outlined) {
                        id = R.id.exploreListViewFooterBtn
                        setText(R.string.explore_see_more_stores)
                    }.lparams(width = matchParent,height = wrapContent){
                        verticalMargin = dip(24)
                    }
                }

                // The cast holds because every child here got LinearLayout params from lparams.
                children.minus(listItemRV).forEach { view ->
                    view.layoutParams = (view.layoutParams as LinearLayout.LayoutParams).apply {
                        horizontalMargin = view.dip(24)
                    }
                }
            }
        }
    }
}
