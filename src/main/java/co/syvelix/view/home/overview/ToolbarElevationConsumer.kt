/*
 * Animates the owner's toolbar translationZ to the overlapping-container elevation when content is
 * scrolled below the top inset, and back to 0 otherwise, over a duration read from resources. When
 * the toolbar background is a MaterialShapeDrawable, an ElevationUpdateListener copies each
 * frame's value into it. Each emission starts a new animation from the current translationZ.
 */
package co.syvelix.view.home.overview

import androidx.core.view.ViewCompat

import co.syvelix.R

import com.google.android.material.shape.MaterialShapeDrawable

import io.reactivex.functions.Consumer

import org.jetbrains.anko.dimen

internal class ToolbarElevationConsumer(private val contentTopInset: Int,
                                        private val owner: ProductOverviewUiImpl
) : Consumer<Boolean> {
    override fun accept(isScrolledBelowTopInset: Boolean) {
        with(owner.toolbar) {
            val elevation = context.dimen(R.dimen.overlappingContainerElevation).toFloat()
            val animation =
                    ViewCompat.animate(this)
                            .translationZ(if (isScrolledBelowTopInset) elevation else 0f)

            if (background is MaterialShapeDrawable) {
                animation.setUpdateListener(ElevationUpdateListener(this))
            }

            animation
                    .setDuration(
                            resources.getInteger(R.integer.overlappingElevationAnimDuration)
                                    .toLong())
                    .start()
        }
    }
}
