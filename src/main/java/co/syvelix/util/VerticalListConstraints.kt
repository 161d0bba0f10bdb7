/*
 * A constraint-set callback whose invoke applies no constraints, leaving it unchanged.
 */
package co.syvelix.util

import cz.alrenex.ankoconstraintlayout._ConstraintSet

object VerticalListConstraints : (_ConstraintSet) -> Unit {
    override fun invoke(_ConstraintSet: _ConstraintSet) {
    }
}
