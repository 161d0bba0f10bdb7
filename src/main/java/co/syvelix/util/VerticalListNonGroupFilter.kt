package co.syvelix.util

import android.view.View
import co.syvelix.view.common.widgets.custom._Group
import androidx.core.view.children
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

private object VerticalListNonGroupFilter : Function1<View, Boolean> {
    /**
     * Keeps every view except _Group instances.
     */
    override fun invoke(view: View): Boolean = view !is _Group
}

/**
 * Lays the children out as a vertical list: each one below the previous (the first at the top),
 * all spanning the width. Groups are not part of the list. [extraConstraints] runs last.
 */
fun _ConstraintLayout.verticalListConstraints(extraConstraints: _ConstraintSet.() -> Unit = VerticalListConstraints) {
    val items = children.filter(VerticalListNonGroupFilter).toList()
    applyConstraintSet {
        items.forEachIndexed { index, view ->
            val previous = items.getOrNull(index - 1)
            connect(
                view,
                if (previous == null) TOPS of parentId else TOP to BOTTOM of previous,
                HORIZONTAL of parentId
            )
        }
        extraConstraints()
    }
}
