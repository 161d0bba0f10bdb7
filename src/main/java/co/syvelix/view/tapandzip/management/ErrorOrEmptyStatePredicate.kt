/*
 * Matches the pair when its view state is ERROR_STATE or EMPTY_STATE; the paired Throwable is
 * never inspected.
 */
package co.syvelix.view.tapandzip.management

import co.syvelix.view.common.ViewState
import io.reactivex.functions.Predicate

internal object ErrorOrEmptyStatePredicate : Predicate<Pair<ViewState, Throwable>> {
    override fun test(it: Pair<ViewState, Throwable>): Boolean {
        return it.first == ViewState.ERROR_STATE || it.first == ViewState.EMPTY_STATE
    }
}
