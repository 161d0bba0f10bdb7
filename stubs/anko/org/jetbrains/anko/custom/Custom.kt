// Stands in for Anko (org.jetbrains.anko.custom), which no registry serves: the generic view
// builders every DSL function goes through. Written for androidx from the callers.
package org.jetbrains.anko.custom

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/** Creates the view on the parent's context (with [theme] laid over it), runs [init], then adds it. */
inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/** A view built straight on a Context has no parent. */
inline fun <T : View> Context.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(this, theme))
    view.init()
    return view
}

/** A view built straight on an Activity becomes its content view. */
inline fun <T : View> Activity.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(this, theme))
    view.init()
    setContentView(view)
    return view
}

inline fun <reified T : View> ViewManager.customView(theme: Int = 0, init: T.() -> Unit): T =
    ankoView({ ctx -> AnkoInternals.initiateView(ctx, T::class.java) }, theme, init)
