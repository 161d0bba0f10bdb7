/*
 * Contract for an Anko activity layout exposing its root frame container.
 */
package co.syvelix.view.base

import android.widget.FrameLayout
import org.jetbrains.anko.AnkoComponent

interface RootUI<T : AbstractActivity> : AnkoComponent<T> {
    val activityRoot: FrameLayout
}
