package co.syvelix.util

import android.view.View
import co.syvelix.view.common.widgets.custom._Group

private object VerticalListNonGroupFilter : Function1<View, Boolean> {
    /**
     * Keeps every view except _Group instances.
     */
    override fun invoke(view: View): Boolean = view !is _Group
}
