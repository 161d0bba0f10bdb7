/*
 * Passes a Boolean only when it is false, inverting the value.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

object NotPredicate : Predicate<Boolean> {
	override fun test(it: Boolean): Boolean = !it
}
