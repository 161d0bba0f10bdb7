/*
 * Adds Placeholder views to a _ConstraintLayout, Anko style, and gives a Placeholder its content
 * from a view reference. Every builder takes the layout's context, creates the Placeholder, sets
 * its content id if given, runs the optional init block and only then adds it to the layout. View
 * arguments are reduced to their id at once, with View.NO_ID for null.
 */
package cz.alrenex.ankoconstraintlayout

import android.content.Context
import android.view.View
import android.view.ViewManager

import androidx.constraintlayout.widget.Placeholder

import org.jetbrains.anko.internals.AnkoInternals

/**
 * A null view becomes View.NO_ID, so passing null clears the content instead of failing.
 */
fun Placeholder.setContent(view: View?) {
    setContentId(view?.id ?: View.NO_ID)
}

/**
 * The view's id is read once, at call time, so a later change to that view's id does not reach
 * this placeholder.
 */
inline fun _ConstraintLayout.placeholder(view: View?, init: Placeholder.() -> Unit): Placeholder {
    val contentId = view?.id ?: View.NO_ID
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val placeholder = Placeholder(context)
    placeholder.setContentId(contentId)
    // Init runs before addView, so the block configures the placeholder while it is still detached
    // from the layout.
    placeholder.init()
    AnkoInternals.addView(manager, placeholder)
    return placeholder
}

inline fun _ConstraintLayout.placeholder(id: Int, init: Placeholder.() -> Unit): Placeholder {
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val placeholder = Placeholder(context)
    placeholder.setContentId(id)
    placeholder.init()
    AnkoInternals.addView(manager, placeholder)
    return placeholder
}

/**
 * Never calls setContentId, so the content stays as the Placeholder constructor left it unless
 * init sets it.
 */
inline fun _ConstraintLayout.placeholder(init: Placeholder.() -> Unit): Placeholder {
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val placeholder = Placeholder(context)
    placeholder.init()
    AnkoInternals.addView(manager, placeholder)
    return placeholder
}

/**
 * Same steps as the inline view overload, with no init block.
 */
fun _ConstraintLayout.placeholder(view: View?): Placeholder {
    val contentId = view?.id ?: View.NO_ID
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val placeholder = Placeholder(context)
    placeholder.setContentId(contentId)
    AnkoInternals.addView(manager, placeholder)
    return placeholder
}

fun _ConstraintLayout.placeholder(id: Int): Placeholder {
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val placeholder = Placeholder(context)
    placeholder.setContentId(id)
    AnkoInternals.addView(manager, placeholder)
    return placeholder
}

fun _ConstraintLayout.placeholder(): Placeholder {
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val placeholder = Placeholder(context)
    AnkoInternals.addView(manager, placeholder)
    return placeholder
}
