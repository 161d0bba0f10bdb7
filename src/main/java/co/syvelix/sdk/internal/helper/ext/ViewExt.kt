/*
 * Activity and view helpers: one gives the activity a fully transparent status bar, the other
 * changes a view's visibility with a 200 ms fade run by its parent.
 */
package co.syvelix.sdk.internal.helper.ext

import android.app.Activity
import android.graphics.Color
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

fun Activity.setStatusBarTransparent() {
    // The translucent flag has to be cleared for the statusBarColor set on the next line to take
    // effect.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = Color.TRANSPARENT
}

fun View.setVisibilityWithFade(visibility: Int) {
    // The view must have a ViewGroup parent or the cast throws; the transition has to begin before
    // the visibility change so the fade picks that change up.
    TransitionManager.beginDelayedTransition(this.parent as ViewGroup, Fade().apply {
        duration = 200
        addTarget(this@setVisibilityWithFade)
    })
    this.visibility = visibility
}
