/*
 * Builds a full-size frame layout with a fixed id, which serves both as the fragment's root view
 * and as the child container.
 */
package co.syvelix.view.tapandzip

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import co.syvelix.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout

class TapAndZipContainerImpl : TapAndZipContainerUi {

    override fun createView(ui: AnkoContext<TapAndZipContainerFragment>): View {
        val view = with(ui) {
            frameLayout {
                id = R.id.tapAndZipContainerFragment

                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }
        }
        // Reading childContainer before createView runs throws
        // UninitializedPropertyAccessException.
        childContainer = view
        return view
    }

    override lateinit var childContainer: FrameLayout
}
