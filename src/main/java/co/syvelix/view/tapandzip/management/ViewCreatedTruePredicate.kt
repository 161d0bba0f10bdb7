/*
 * Filters a Boolean stream down to its true values only.
 */
package co.syvelix.view.tapandzip.management

import io.reactivex.functions.Predicate

internal object ViewCreatedTruePredicate : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
