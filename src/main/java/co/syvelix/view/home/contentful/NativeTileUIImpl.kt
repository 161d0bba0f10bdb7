/*
 * Builds the native tile screen as one scrolling column: a full-width tile card at the top and an
 * embedded web view below it, with a progress bar and an empty-state view laid over them. The
 * two-argument createView stores the tile data first and then calls the one-argument builder,
 * which reads that data's id for transition names. Each widget is saved into an interface field or
 * an inherited field (webView, loadingIndicator, emptyStateViewUI) as it is created. Positions are
 * set only afterwards, through a constraint set cloned from the finished layout.
 */
package co.syvelix.view.home.contentful

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import co.syvelix.R
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl
import co.syvelix.view.common.widgets.contentful.contentfulCardHeight
import co.syvelix.view.common.widgets.contentful.DiscoveryLargeTileViewUiImpl
import co.syvelix.view.common.widgets.contentful.LargeTileViewUi
import co.syvelix.view.webview.ZipNestedWebView
import co.syvelix.view.webview.ZipWebViewUIImpl

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.support.v4.nestedScrollView

class NativeTileUIImpl : NativeTileUI, ZipWebViewUIImpl<NativeTileFragment>() {
    override lateinit var scrollableView: NestedScrollView
    override lateinit var discoveryCardContainer: MaterialCardView
    override var statusBarInset: View? = null
    override lateinit var nativeTileViewUi: LargeTileViewUi<out ViewGroup>
    /**
     * Must be assigned before the one-argument createView runs, since the transition names read
     * its id; a lateinit read before that throws.
     */
    override lateinit var nativeTileData: NativeTile
    override lateinit var bannerTV: TextView
    override lateinit var titleTV: TextView

    override fun createView(ui: AnkoContext<NativeTileFragment>, nativeTile: NativeTile): View {
        nativeTileData = nativeTile
        return createView(ui)
    }
    
    override fun createView(ui: AnkoContext<NativeTileFragment>): View {
        return with(ui) {
            nestedScrollView {
                id = R.id.nestedScrollView
                scrollableView = this
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

                // Stretches the child to at least the viewport height, so the bottom the web view
                // is pinned to reaches the screen edge even when the content is short.
                this.isFillViewport = true

                constraintLayout {
                    id = R.id.discoveryContainer

                    // The delegate is built on this constraint layout, so the tile's views are
                    // added here as its children.
                    val discoveryLargeTileViewUiImpl = DiscoveryLargeTileViewUiImpl(AnkoContext.createDelegate(this))
                    this@NativeTileUIImpl.nativeTileViewUi = discoveryLargeTileViewUiImpl

                    discoveryCardContainer = discoveryLargeTileViewUiImpl.container.apply {
                        // Zero elevation and radius make the card draw flat and square-cornered.
                        cardElevation = 0f
                        radius = 0f

                    }.lparams(width = matchConstraint, height = contentfulCardHeight(false, true))

                    // Shared element transitions are keyed by the tile id
                    ViewCompat.setTransitionName(discoveryLargeTileViewUiImpl.imageIv, "bg_${nativeTileData.id}")
                    // With a tile id of 7, these names come out as "bg_7", "category_7",
                    // "head_line_7" and "tag_line_7".
                    ViewCompat.setTransitionName(discoveryLargeTileViewUiImpl.categoryTV, "category_${nativeTileData.id}")
                    ViewCompat.setTransitionName(discoveryLargeTileViewUiImpl.headLineTV, "head_line_${nativeTileData.id}")
                    ViewCompat.setTransitionName(discoveryLargeTileViewUiImpl.tagLineTV, "tag_line_${nativeTileData.id}")


                    customView<ZipNestedWebView> {
                        id = R.id.webView
                        // With nested scrolling off, the outer NestedScrollView scrolls the card
                        // and the page together. Turning off focus keeps the web view from taking
                        // focus.
                        isNestedScrollingEnabled = false
                        isFocusableInTouchMode = false
                        isFocusable = false
                    }.also { webView = it }

                    progressBar {
                        id = R.id.webViewProgressBar
                    }.also { loadingIndicator = it }

                    EmptyStateViewUIImpl(AnkoContext.createDelegate(this)).apply {
                        // Only the image of the empty state is hidden; its other views stay
                        // visible.
                        imageIV.visibility = View.GONE
                    }.also { emptyStateViewUI = it }


                    val constraintSet = _ConstraintSet()
                    // clone copies the params of the children that already exist, so every view
                    // must be added above this line. Connections made below take effect only at
                    // applyTo.
                    constraintSet.clone(this)

                    with(constraintSet) {
                        discoveryCardContainer {
                            connect(
                                TOPS of parentId,
                                HORIZONTAL of parentId
                            )
                        }

                        // The web view takes the space from the card's bottom down to the parent's
                        // bottom.
                        webView {
                            connect(
                                TOP to BOTTOM of discoveryCardContainer,
                                HORIZONTAL of parentId,
                                BOTTOMS of parentId
                            )
                        }

                        loadingIndicator {
                            // Pinning all four sides to the web view places the progress bar over
                            // the web view's area.
                            connect(
                                ALL of webView
                            )
                        }

                        emptyStateViewUI.emptyStateViewContainer {
                            // This covers the whole layout, the card included, not just the web
                            // view area.
                            connect(
                                ALL of parentId
                            )
                        }
                    }
                    // Writes the connections back onto this layout's children, replacing the
                    // params they were created with.
                    constraintSet.applyTo(this)

                }
            }
        }
    }


}
