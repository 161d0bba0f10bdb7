/*
 * Same identity test as TrueBooleanPredicate: only true values pass.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

object TrueBooleanPredicateAlt : Predicate<Boolean> {
	override fun test(t: Boolean): Boolean = t
}
