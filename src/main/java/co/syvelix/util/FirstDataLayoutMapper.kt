package co.syvelix.util

import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachEvent
import com.jakewharton.rxbinding3.view.preDraws
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

private object FirstDataLayoutMapper : Function<RecyclerViewChildAttachEvent, ObservableSource<out Unit>> {
    override fun apply(event: RecyclerViewChildAttachEvent): ObservableSource<out Unit> {

        val (view) = event
        // Emits on every pre-draw of the attached child; returning true lets drawing continue.
        return view.preDraws { true }
    }
}
