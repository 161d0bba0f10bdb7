/*
 * Identity predicate that lets true through and drops false.
 */
package co.syvelix.view.tapandzip.management

import io.reactivex.functions.Predicate

internal object ButtonSubscriptionsTruePredicate : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
