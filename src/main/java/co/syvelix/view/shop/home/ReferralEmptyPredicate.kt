/*
 * Passes a referral model only when it equals ReferAFriendModel.EMPTY under ==, which calls
 * equals.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel

import io.reactivex.functions.Predicate

object ReferralEmptyPredicate : Predicate<ReferAFriendModel> {
	override fun test(it: ReferAFriendModel): Boolean = it == ReferAFriendModel.EMPTY
}
