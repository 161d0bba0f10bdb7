/*
 * Filter predicate that keeps true values and drops false ones.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

private object ShopHomeTruthyPredicate11 : Predicate<Boolean> {

  override fun test(it: Boolean) = it

}
