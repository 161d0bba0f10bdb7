/*
 * Lets only true values pass an Rx filter; false is dropped.
 */
package co.syvelix.view.shop.home

import io.reactivex.functions.Predicate

private object ShopHomeTruthyPredicate1 : Predicate<Boolean> {

  override fun test(it: Boolean) = it

}
