@file:JvmName("_ConstraintLayoutKt")

package cz.alrenex.ankoconstraintlayout

import android.app.Activity
import android.content.Context
import android.view.ViewManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

/**
 * ConstraintSet.START, the start side of a view.
 */
const val START = ConstraintSet.START

/**
 * Builds a [_ConstraintLayout] with the parent's context (wrapped in [theme] unless it is 0), runs
 * [init] on it and adds it to the parent.
 */
inline fun ViewManager.constraintLayout(
    theme: Int = 0,
    init: (@AnkoViewDslMarker _ConstraintLayout).() -> Unit
): _ConstraintLayout = ankoView({ _ConstraintLayout(it) }, theme, init)

inline fun Context.constraintLayout(
    theme: Int = 0,
    init: (@AnkoViewDslMarker _ConstraintLayout).() -> Unit
): _ConstraintLayout = ankoView({ _ConstraintLayout(it) }, theme, init)

inline fun Activity.constraintLayout(
    theme: Int = 0,
    init: (@AnkoViewDslMarker _ConstraintLayout).() -> Unit
): _ConstraintLayout = ankoView({ _ConstraintLayout(it) }, theme, init)

/**
 * Clones the current constraints of this layout, lets [init] change them and applies the result.
 * Children without an id get one first, since the set addresses children by id.
 */
inline fun ConstraintLayout.applyConstraintSet(init: _ConstraintSet.() -> Unit): _ConstraintSet =
    _ConstraintSet().apply {
        clone(this@applyConstraintSet)
        init()
        applyTo(this@applyConstraintSet)
    }

/**
 * Same as [applyConstraintSet].
 */
inline fun ConstraintLayout.constraintSet(init: _ConstraintSet.() -> Unit): _ConstraintSet =
    applyConstraintSet(init)

/**
 * Same as [applyConstraintSet].
 */
inline fun ConstraintLayout.constraints(init: _ConstraintSet.() -> Unit): _ConstraintSet =
    applyConstraintSet(init)
