/*
 * Provides builder functions that create a _MotionLayout inside a ViewManager, a Context or an
 * Activity. Each takes its context from the receiver, wraps it with the given theme through
 * AnkoInternals, builds the layout on that context, runs the optional init block and then hands
 * the view to AnkoInternals.addView for the receiver before returning it. The plain and themed
 * variants differ only in the theme value: the plain ones pass 0, which is also the themed ones'
 * default.
 */
@file:JvmName("_MotionLayoutKt")

package co.syvelix.view.common.widgets.custom

import android.app.Activity
import android.content.Context
import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

/**
 * init runs before addView, so children and their lparams are set up before the layout is handed
 * to the parent.
 */
inline fun ViewManager.motionLayout(init: (_MotionLayout.() -> Unit)): _MotionLayout {
   val ctx = AnkoInternals.getContext(this)
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, 0)
   val view = _MotionLayout(ctxWrapped)
   view.init()
   AnkoInternals.addView(this, view)
   return view
}

/**
 * The theme goes to wrapContextIfNeeded, so the layout, and any children created in init from its
 * context, use that theme.
 */
inline fun ViewManager.themedMotionLayout(theme: Int = 0,
                                        init: (_MotionLayout.() -> Unit)): _MotionLayout {
   val ctx = AnkoInternals.getContext(this)
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, theme)
   val view = _MotionLayout(ctxWrapped)
   view.init()
   AnkoInternals.addView(this, view)
   return view
}

/**
 * Without an init block the layout is added empty; children can still be added to the returned
 * view afterwards.
 */
inline fun ViewManager.motionLayout(): _MotionLayout {
   val ctx = AnkoInternals.getContext(this)
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, 0)
   val view = _MotionLayout(ctxWrapped)
   AnkoInternals.addView(this, view)
   return view
}

inline fun ViewManager.themedMotionLayout(theme: Int = 0): _MotionLayout {
   val ctx = AnkoInternals.getContext(this)
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, theme)
   val view = _MotionLayout(ctxWrapped)
   AnkoInternals.addView(this, view)
   return view
}

/**
 * A Context receiver supplies itself directly instead of being looked up through
 * AnkoInternals.getContext.
 */
inline fun Context.motionLayout(init: (_MotionLayout.() -> Unit)): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, 0)
   val view = _MotionLayout(ctxWrapped)
   view.init()
   AnkoInternals.addView(this, view)
   return view
}

inline fun Context.themedMotionLayout(theme: Int = 0, init: (_MotionLayout.() -> Unit)): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, theme)
   val view = _MotionLayout(ctxWrapped)
   view.init()
   AnkoInternals.addView(this, view)
   return view
}

inline fun Context.motionLayout(): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, 0)
   val view = _MotionLayout(ctxWrapped)
   AnkoInternals.addView(this, view)
   return view
}

inline fun Context.themedMotionLayout(theme: Int = 0): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, theme)
   val view = _MotionLayout(ctxWrapped)
   AnkoInternals.addView(this, view)
   return view
}

/**
 * The Activity itself serves as the context, as with the Context overloads.
 */
inline fun Activity.motionLayout(init: (_MotionLayout.() -> Unit)): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, 0)
   val view = _MotionLayout(ctxWrapped)
   view.init()
   AnkoInternals.addView(this, view)
   return view
}

inline fun Activity.themedMotionLayout(theme: Int = 0, init: (_MotionLayout.() -> Unit)): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, theme)
   val view = _MotionLayout(ctxWrapped)
   view.init()
   AnkoInternals.addView(this, view)
   return view
}

inline fun Activity.motionLayout(): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, 0)
   val view = _MotionLayout(ctxWrapped)
   AnkoInternals.addView(this, view)
   return view
}

/**
 * Same as the plain Activity form, but with a chosen theme and no init block.
 */
inline fun Activity.themedMotionLayout(theme: Int = 0): _MotionLayout {
   val ctx = this
   val ctxWrapped = AnkoInternals.wrapContextIfNeeded(ctx, theme)
   val view = _MotionLayout(ctxWrapped)
   AnkoInternals.addView(this, view)
   return view
}
