/*
 * Keeps only true emissions when used as an Rx filter.
 */
package co.syvelix.view.tapandzip.management

import io.reactivex.functions.Predicate

internal object UiSubscriptionsTruePredicateA : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
