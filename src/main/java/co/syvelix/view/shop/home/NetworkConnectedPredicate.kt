/*
 * Ignores its Boolean input and passes only while the network isn't disconnected.
 */
package co.syvelix.view.shop.home

import co.syvelix.util.isNetworkDisconnected

import io.reactivex.functions.Predicate

object NetworkConnectedPredicate : Predicate<Boolean> {
	override fun test(it: Boolean): Boolean = !isNetworkDisconnected()
}
