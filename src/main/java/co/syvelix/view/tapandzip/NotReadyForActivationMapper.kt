/*
 * Gives true for every card view state other than READY_FOR_ACTIVATION, and false for that single
 * state.
 */
package co.syvelix.view.tapandzip

import co.syvelix.view.tapandzip.management.TapAndZipCardViewState
import co.syvelix.view.tapandzip.management.TapAndZipCardViewState.READY_FOR_ACTIVATION

import io.reactivex.functions.Function

internal object NotReadyForActivationMapper : Function<TapAndZipCardViewState, Boolean> {
    override fun apply(it: TapAndZipCardViewState) = it != READY_FOR_ACTIVATION
}
