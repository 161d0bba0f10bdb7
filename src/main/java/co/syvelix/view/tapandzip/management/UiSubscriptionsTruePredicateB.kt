/*
 * Identity test on a Boolean: true passes, false is dropped.
 */
package co.syvelix.view.tapandzip.management

import io.reactivex.functions.Predicate

internal object UiSubscriptionsTruePredicateB : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
