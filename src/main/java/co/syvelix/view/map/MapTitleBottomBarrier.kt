/*
 * Assigns the map title bottom barrier's resource id to a Barrier when applied as a setup
 * function.
 */
package co.syvelix.view.map

import androidx.constraintlayout.widget.Barrier
import co.syvelix.R

internal object MapTitleBottomBarrier : (Barrier) -> Unit {

    override fun invoke(barrier: Barrier) {
        barrier.id = R.id.mapTitleBottomBarrier
    }
}
