/*
 * Anko layout contract for the in-store container that also exposes its child FrameLayout.
 */
package co.syvelix.view.instore.v2

import android.widget.FrameLayout
import org.jetbrains.anko.AnkoComponent

interface NewInstoreContainerUI : AnkoComponent<NewInstoreContainerFragment> {
    val childContainer: FrameLayout
}
