// Stands in for Anko (org.jetbrains.anko), which no registry serves: the framework layouts and
// views of the DSL. Written for androidx from the callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import android.widget.VideoView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

/** FrameLayout whose children get FrameLayout.LayoutParams through [lparams]. */
open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }

    inline fun <T : View> T.lparams(width: Int, height: Int, gravity: Int, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height, gravity).apply(init)
        return this
    }
}

/** LinearLayout whose children get LinearLayout.LayoutParams through [lparams]. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** RelativeLayout whose children get RelativeLayout.LayoutParams through [lparams]. */
open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: RelativeLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/**
 * A view whose id is unset (View.NO_ID) goes straight to addRule here; Anko checks the id first
 * and throws an AnkoException for it.
 */
fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, view.id)
fun RelativeLayout.LayoutParams.alignParentStart() = addRule(RelativeLayout.ALIGN_PARENT_START)
fun RelativeLayout.LayoutParams.alignParentEnd() = addRule(RelativeLayout.ALIGN_PARENT_END)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout = ankoView(::_FrameLayout, 0, init)
inline fun Activity.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout = ankoView(::_FrameLayout, 0, init)
inline fun ViewManager.themedFrameLayout(theme: Int = 0, init: _FrameLayout.() -> Unit): FrameLayout =
    ankoView(::_FrameLayout, theme, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = ankoView(::_LinearLayout, 0, init)

/** A LinearLayout stacking its children vertically. */
inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ ctx -> _LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.relativeLayout(theme: Int = 0, init: _RelativeLayout.() -> Unit): RelativeLayout =
    ankoView(::_RelativeLayout, theme, init)
inline fun Context.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = ankoView(::_RelativeLayout, 0, init)

inline fun ViewManager.view(init: View.() -> Unit): View = ankoView(::View, 0, init)
inline fun ViewManager.space(init: Space.() -> Unit): Space = ankoView(::Space, 0, init)
inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = ankoView(::TextView, 0, init)
inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView(::ImageView, 0, init)
inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit): ImageView =
    ankoView(::ImageView, 0) {
        setImageResource(imageResource)
        init()
    }
inline fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton = ankoView(::ImageButton, 0, init)
inline fun ViewManager.videoView(init: VideoView.() -> Unit): VideoView = ankoView(::VideoView, 0, init)
inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit): ProgressBar = ankoView(::ProgressBar, 0, init)

/** A ProgressBar in the platform's horizontal style. */
inline fun ViewManager.horizontalProgressBar(init: ProgressBar.() -> Unit): ProgressBar =
    ankoView({ ctx -> ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal) }, 0, init)

inline fun <reified T : View> ViewManager.customView(theme: Int = 0, init: T.() -> Unit): T =
    ankoView({ ctx -> AnkoInternals.initiateView(ctx, T::class.java) }, theme, init)

/** Inflates [layoutId] (layout params generated by the parent ViewGroup, if any), runs [init], adds it. */
inline fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit): T {
    val ctx = AnkoInternals.getContext(this)
    @Suppress("UNCHECKED_CAST")
    val view = LayoutInflater.from(ctx).inflate(layoutId, this as? ViewGroup, false) as T
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
