/*
 * Copies the animating view's translationZ onto another view's MaterialShapeDrawable background on
 * every animation frame, so the drawable's shadow keeps pace; any other background type is
 * ignored.
 */
package co.syvelix.view.home.overview

import android.view.View

import androidx.core.view.ViewPropertyAnimatorUpdateListener

import com.google.android.material.shape.MaterialShapeDrawable

class ElevationUpdateListener(private val target: View) : ViewPropertyAnimatorUpdateListener {
    override fun onAnimationUpdate(animatingView: View) {
        (target.background as? MaterialShapeDrawable)?.apply {
            translationZ = animatingView.translationZ
        }
    }
}
