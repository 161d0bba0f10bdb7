/*
 * Passes a Boolean only when it is true, an identity filter.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

object TrueBooleanPredicate : Predicate<Boolean> {
	override fun test(t: Boolean): Boolean = t
}
