package co.syvelix.util

import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachEvent
import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachStateChangeEvent
import io.reactivex.functions.Predicate

/**
 * Passes attach events only, so detach events never reach downstream operators.
 */
private object ChildViewAttachPredicate : Predicate<RecyclerViewChildAttachStateChangeEvent> {
    override fun test(event: RecyclerViewChildAttachStateChangeEvent)
            = event is RecyclerViewChildAttachEvent
}
