/*
 * Predicate that is true only for DividerView instances; null gives false.
 */
package co.syvelix.view.home.overview

import co.syvelix.view.common.widgets.DividerView

object DividerViewFilter : (Any?) -> Boolean {
    override fun invoke(o: Any?): Boolean =
            o is DividerView
}
