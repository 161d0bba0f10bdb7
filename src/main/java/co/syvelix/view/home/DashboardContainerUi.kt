/*
 * Declares the Anko layout contract supplying the frame hosting child fragments.
 */
package co.syvelix.view.home

import android.widget.FrameLayout
import org.jetbrains.anko.AnkoComponent

interface DashboardContainerUi : AnkoComponent<DashboardContainerFragment> {
    val childContainer: FrameLayout
}
