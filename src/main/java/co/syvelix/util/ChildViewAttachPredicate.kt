/*
 * Narrows a RecyclerView's child attach-state stream to attach events only: the predicate keeps
 * RecyclerViewChildAttachEvent and drops detach events, then the extension filters with it and
 * casts the rest.
 */
package co.syvelix.util

import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachEvent
import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachStateChangeEvent
import io.reactivex.functions.Predicate
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.recyclerview.childAttachStateChangeEvents
import io.reactivex.Observable

private object ChildViewAttachPredicate : Predicate<RecyclerViewChildAttachStateChangeEvent> {
    /**
     * Detach events fail here, so the later cast never meets them.
     */
    override fun test(event: RecyclerViewChildAttachStateChangeEvent)
            = event is RecyclerViewChildAttachEvent
}

/**
 * Each child view attached to the list.
 */
fun RecyclerView.childViewAttaches(): Observable<RecyclerViewChildAttachEvent> =
    childAttachStateChangeEvents()
        .filter(ChildViewAttachPredicate)
        .cast(RecyclerViewChildAttachEvent::class.java)
