/*
 * Combines several token results by returning the first entry that is not NOT_IN_WALLET, in array
 * order; for example, [NOT_IN_WALLET, PENDING, ACTIVE] gives PENDING, and if nothing matches the
 * result is NOT_IN_WALLET.
 */
package co.syvelix.view.tapandzip

import io.reactivex.functions.Function

object WalletTokenResultSelector : Function<Array<Any>, WalletTokenResult> {
    override fun apply(tokenizationResult: Array<Any>): WalletTokenResult {
        return tokenizationResult
            .mapNotNull { it as? WalletTokenResult }
            .firstOrNull { it.state != WalletCardTokenState.NOT_IN_WALLET }
            ?: WalletTokenResult(WalletCardTokenState.NOT_IN_WALLET)
    }
}
