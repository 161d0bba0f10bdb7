// Stands in for Anko (org.jetbrains.anko), which no registry serves: the internals the view DSL
// (here and in cz.alrenex.ankoconstraintlayout) builds on. Written for androidx from the callers.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.view.ContextThemeWrapper
import org.jetbrains.anko.AnkoContext
import java.io.Serializable

object AnkoInternals {

    /** Adds [view] to a ViewGroup, or hands it to an AnkoContext (which keeps it as its view). */
    fun addView(manager: ViewManager, view: View) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is not a ViewGroup or an AnkoContext")
    }

    /** A view built straight on a Context has no parent to join. */
    @Suppress("UNUSED_PARAMETER")
    fun addView(ctx: Context, view: View) {}

    /** A view built straight on an Activity becomes its content view. */
    fun addView(activity: Activity, view: View) = activity.setContentView(view)

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is not a ViewGroup or an AnkoContext")
    }

    /** Theme 0 keeps [ctx]; any other style is laid over it. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme != 0 && !(ctx is ContextThemeWrapper && ctx.themeResId == theme)) ContextThemeWrapper(ctx, theme) else ctx

    /** Creates a view through its (Context) or, failing that, its (Context, AttributeSet) constructor. */
    fun <T : View> initiateView(ctx: Context, viewClass: Class<T>): T {
        val byContext = try {
            viewClass.getConstructor(Context::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
        return byContext?.newInstance(ctx)
            ?: try {
                viewClass.getConstructor(Context::class.java, AttributeSet::class.java).newInstance(ctx, null)
            } catch (e: NoSuchMethodException) {
                throw IllegalStateException("${viewClass.name} has no (Context) or (Context, AttributeSet) constructor", e)
            }
    }

    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) fillIntentArguments(intent, params)
        return intent
    }

    private fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Byte -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
    }
}
