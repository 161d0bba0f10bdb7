/*
 * Builds the main activity's view tree with Anko. The root is a CoordinatorLayout that holds a
 * full-size content frame, a bottom navigation bar anchored to the bottom, and a hidden full-size
 * placeholder layered above the rest. Each view is stored in a lateinit field as it is built.
 * Those fields, and containerLayoutTransition, can only be used after createView has run.
 */
package co.syvelix.view.main

import android.animation.LayoutTransition
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import co.syvelix.R
import co.syvelix.util.onlyEnableTransitionType
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.util.ZipLogger

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.design.bottomNavigationView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class MainActivityUiImpl : MainActivityUi, ZipLogger {
    override lateinit var bottomNav: BottomNavigationView
    override lateinit var innerContainer: FrameLayout
    override lateinit var outerContainer: CoordinatorLayout
    /**
     * Writing this reads outerContainer, so a write before createView throws
     * UninitializedPropertyAccessException. True installs the shared layoutTransition on the root,
     * and false removes any transition from it.
     */
    override var containerLayoutTransition: Boolean = false
        set(value) {
            field = value
            outerContainer.layoutTransition = if (value) layoutTransition else null
        }
    override lateinit var loadIndicator: FrameLayout
    override lateinit var landingPlaceholder: FrameLayout
    
    /**
     * One instance is shared by every true write of containerLayoutTransition, and its APPEARING
     * and CHANGE_DISAPPEARING animations start with no delay.
     */
    private val layoutTransition: LayoutTransition = run {
        val item = LayoutTransition() 

        item.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        item.setStartDelay(LayoutTransition.APPEARING, 0)

        // Change animations reuse the appear/disappear animators
        item.setAnimator(
            LayoutTransition.CHANGE_APPEARING,
            item.getAnimator(LayoutTransition.APPEARING)
        )
        item.setAnimator(
            LayoutTransition.CHANGE_DISAPPEARING,
            item.getAnimator(LayoutTransition.DISAPPEARING)
        )

        item
    }

    override fun createView(ui: AnkoContext<MainActivity>): View =
        ui.apply {
            coordinatorLayout {
                id = R.id.mainActivityOuterContainer
                outerContainer = this
                // Inside this block the name resolves to the CoordinatorLayout's own property, not
                // the class field. The root therefore keeps this separate transition until
                // containerLayoutTransition is written.
                layoutTransition = LayoutTransition().apply {
                    onlyEnableTransitionType(LayoutTransition.DISAPPEARING)
                }

                setBackgroundColorAttr(android.R.attr.colorBackground)
                frameLayout {
                    id = R.id.mainActivityInnerContainer
                    // The frame sizes itself from its GONE children as well as its visible ones.
                    setMeasureAllChildren(true)
                }.lparams(matchParent, matchParent).apply {
                    innerContainer = this
                }

                bottomNavigationView {
                    id = R.id.bottomNavView
                }.lparams(matchParent, dimen(R.dimen.bottomNavHeight)) {
                    gravity = Gravity.BOTTOM
                    // Marks the bar's bottom edge as an inset, so CoordinatorLayout siblings that
                    // dodge the bottom edge are moved clear of the bar.
                    insetEdge = Gravity.BOTTOM
                }.apply {
                    bottomNav = this
                }

                frameLayout {
                    id = R.id.landingPlaceholderFL
                    backgroundResource = R.drawable.window_bg_splash
                    // An elevation of 100 draws it above its siblings once it is shown, and while
                    // GONE it takes no part in layout.
                    elevation = 100F
                    visibility = View.GONE
                }.lparams(matchParent, matchParent).apply {
                    landingPlaceholder = this
                }
            }
        }.view
}
