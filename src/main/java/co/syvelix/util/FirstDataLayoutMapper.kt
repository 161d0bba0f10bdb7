package co.syvelix.util

import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachEvent
import com.jakewharton.rxbinding3.view.preDraws
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable

private object FirstDataLayoutMapper : Function<RecyclerViewChildAttachEvent, ObservableSource<out Unit>> {
    override fun apply(event: RecyclerViewChildAttachEvent): ObservableSource<out Unit> {

        val (view) = event
        // Emits on every pre-draw of the attached child; returning true lets drawing continue.
        return view.preDraws { true }
    }
}

/**
 * Emits once, when the list is about to draw its first item (at once if it already shows items),
 * then completes.
 */
@JvmName("firstDataLayoutOf")
fun firstDataLayout(recyclerView: RecyclerView): Observable<Unit> =
    Observable.defer {
        if (recyclerView.childCount > 0) Observable.just(Unit)
        else recyclerView.childViewAttaches().take(1).flatMap(FirstDataLayoutMapper).take(1)
    }

fun RecyclerView.firstDataLayout(): Observable<Unit> = firstDataLayout(this)
