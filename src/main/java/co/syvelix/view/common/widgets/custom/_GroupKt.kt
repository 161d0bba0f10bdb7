/*
 * Anko-style builder that creates a _Group bound to this layout, gives it a generated view id,
 * then runs the init block.
 */
@file:JvmName("_GroupKt")

package co.syvelix.view.common.widgets.custom

import android.view.View
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import org.jetbrains.anko.AnkoViewDslMarker

inline fun _ConstraintLayout.group(init: (@AnkoViewDslMarker _Group).() -> Unit = {}): _Group {
    val ui = _Group(this)
    ui.id = View.generateViewId()
    ui.init()
    return ui
}
