/*
 * Builds the container layout with Anko: a single full-size FrameLayout with a fixed id, kept as
 * childContainer.
 */
package co.syvelix.view.reward

import android.view.View
import android.widget.FrameLayout

import co.syvelix.R

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout

class RewardContainerUIImpl : RewardContainerUI {

    override lateinit var childContainer: FrameLayout

    override fun createView(ui: AnkoContext<RewardContainerFragment>): View = with(ui) {
        frameLayout {
            id = R.id.rewardContainerFragment
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The field is lateinit, so reading childContainer before createView runs throws
            // UninitializedPropertyAccessException.
            childContainer = this
        }
    }

}
