/*
 * Passes a Boolean through unchanged as the filter result, keeping only true.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

private object ShopHomeTruthyPredicate15 : Predicate<Boolean> {

  override fun test(it: Boolean) = it

}
