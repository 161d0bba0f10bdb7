/*
 * Contract for the container's Anko UI: it builds the view and exposes the frame that child
 * fragments are placed in.
 */
package co.syvelix.view.tapandzip

import android.widget.FrameLayout
import org.jetbrains.anko.AnkoComponent

interface TapAndZipContainerUi : AnkoComponent<TapAndZipContainerFragment> {

    val childContainer: FrameLayout
}
