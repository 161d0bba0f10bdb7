/*
 * Anko layout contract exposing a fragment's root frame and its nested child frame.
 */
package co.syvelix.view.shop

import android.widget.FrameLayout
import co.syvelix.view.base.AbstractFragment
import org.jetbrains.anko.AnkoComponent

interface ShopContainerUI<T : AbstractFragment> : AnkoComponent<T> {

    val containerRoot: FrameLayout
    val childContainer: FrameLayout
}
