/*
 * Pairs a position name with an integer resource id; TOP is its only entry.
 */
package co.syvelix.view.common.widgets.custom

import co.syvelix.R

private enum class InitializedPosition(val key: Int) {
    TOP(R.integer.top)
}
