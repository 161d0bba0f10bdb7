/*
 * Rx predicate that admits true and rejects false.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

private object ShopHomeTruthyPredicate17 : Predicate<Boolean> {

  override fun test(it: Boolean) = it

}
