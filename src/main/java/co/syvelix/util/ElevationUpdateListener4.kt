/*
 * Keeps a view's Material shape background in step with a running animation by copying the
 * animated translationZ on each frame.
 */
package co.syvelix.util

import android.view.View
import androidx.core.view.ViewPropertyAnimatorUpdateListener
import com.google.android.material.shape.MaterialShapeDrawable

private class ElevationUpdateListener4<T : View>(private val animatedView: T) : ViewPropertyAnimatorUpdateListener {

    /**
     * Backgrounds that are null or not a MaterialShapeDrawable are left alone.
     */
    override fun onAnimationUpdate(view: View) {
        //update elevation
        (animatedView.background as? MaterialShapeDrawable)?.translationZ = view.translationZ
    }
}
