/*
 * Predicate that is true only for ActionMenuView instances; null gives false.
 */
package co.syvelix.view.home.overview

import androidx.appcompat.widget.ActionMenuView

object ActionMenuViewFilter : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean =
            o is ActionMenuView
}
