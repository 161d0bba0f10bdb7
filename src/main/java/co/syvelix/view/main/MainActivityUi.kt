/*
 * Lists the views that MainActivity builds through Anko and reaches by delegation, plus a flag for
 * the container's layout transition.
 */
package co.syvelix.view.main

import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.jetbrains.anko.AnkoComponent

interface MainActivityUi : AnkoComponent<MainActivity> {
    val loadIndicator: FrameLayout
    val outerContainer: CoordinatorLayout
    val innerContainer: FrameLayout
    val bottomNav: BottomNavigationView
    /**
     * Made visible while the PIN is required, covering the tabs.
     */
    val landingPlaceholder: FrameLayout
    var containerLayoutTransition: Boolean
}
