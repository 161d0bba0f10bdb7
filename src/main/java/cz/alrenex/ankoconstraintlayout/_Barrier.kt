package cz.alrenex.ankoconstraintlayout

import android.content.Context
import android.view.View
import android.view.ViewManager

import androidx.constraintlayout.widget.Barrier

import org.jetbrains.anko.internals.AnkoInternals

/**
 * A barrier on the top side of [views]: it follows the topmost of them. The referenced ids are
 * read now, so the views need their ids before this call. init runs before the barrier joins the
 * layout and should give it an id when a ConstraintSet is cloned from the layout later.
 */
inline fun _ConstraintLayout.barrierTop(vararg views: View, init: Barrier.() -> Unit): Barrier =
    barrier(Barrier.TOP, views, init)

inline fun _ConstraintLayout.barrierBottom(vararg views: View, init: Barrier.() -> Unit): Barrier =
    barrier(Barrier.BOTTOM, views, init)

inline fun _ConstraintLayout.barrierStart(vararg views: View, init: Barrier.() -> Unit): Barrier =
    barrier(Barrier.START, views, init)

@PublishedApi
internal inline fun _ConstraintLayout.barrier(
    type: Int,
    views: Array<out View>,
    init: Barrier.() -> Unit
): Barrier {
    val manager: ViewManager = this
    val context: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val barrier = Barrier(context)
    barrier.type = type
    barrier.referencedIds = views.map { it.id }.toIntArray()
    barrier.init()
    AnkoInternals.addView(manager, barrier)
    return barrier
}
