// Stands in for Anko (org.jetbrains.anko), which no registry serves: the AnkoContext/AnkoComponent
// core the project's *Ui classes build their views through. Written for androidx from the callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE, AnnotationTarget.FUNCTION)
annotation class AnkoViewDslMarker

/** Builds a view tree for [owner]; the views added to it end up as [view]. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }

    companion object {
        /** The first view added becomes [view]; with [setContentView] an Activity owner shows it. */
        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)

        /** Like [create], but each added view replaces the previous one (one context per list row). */
        fun <T> createReusable(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            ReusableAnkoContext(ctx, owner, setContentView)

        /** Views added to this context go straight into [owner]. */
        fun <T : ViewGroup> createDelegate(owner: T): AnkoContext<T> = DelegatingAnkoContext(owner)
    }
}

internal open class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) alreadyHasView()
        myView = view
        if (params != null) view.layoutParams = params
        if (setContentView) {
            (owner as? Activity ?: throw IllegalStateException("$owner is not an Activity"))
                .setContentView(view)
        }
    }

    protected open fun alreadyHasView() {
        throw IllegalStateException("View is already set: $myView")
    }
}

internal class ReusableAnkoContext<T>(ctx: Context, owner: T, setContentView: Boolean) :
    AnkoContextImpl<T>(ctx, owner, setContentView) {
    override fun alreadyHasView() {}
}

internal class DelegatingAnkoContext<T : ViewGroup>(override val owner: T) : AnkoContext<T> {
    override val ctx: Context = owner.context
    override val view: View = owner

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (params == null) owner.addView(view) else owner.addView(view, params)
    }
}

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Builds this component with [activity] as owner and makes it the activity's content view. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContext.create(activity, activity, true))
