/*
 * Constraint block that adds nothing; applying it leaves a _ConstraintSet unchanged.
 */
package co.syvelix.util

import cz.alrenex.ankoconstraintlayout._ConstraintSet

private object VerticalListConstraints3 : Function1<_ConstraintSet, Unit> {
    override fun invoke(constraints: _ConstraintSet) {
        constraints.apply {
        }
    }
}
