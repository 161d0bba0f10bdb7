/*
 * Builds the in-store container as one full-size FrameLayout with a fixed id. It stores that same
 * view in childContainer before returning it.
 */
package co.syvelix.view.instore.v2

import android.view.View
import android.widget.FrameLayout
import co.syvelix.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout

class NewInstoreContainerUIImpl : NewInstoreContainerUI {

    /**
     * Reading this before createView throws, and every createView call overwrites it with the
     * newest layout.
     */
    override lateinit var childContainer: FrameLayout

    override fun createView(ui: AnkoContext<NewInstoreContainerFragment>): View =
        with(ui) {
            frameLayout {
                id = R.id.instoreContainerFragment
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }.also { childContainer = it }
        }
}
