/*
 * Maps a wallet token result to true for every state except NOT_IN_WALLET.
 */
package co.syvelix.view.tapandzip

import co.syvelix.view.tapandzip.WalletCardTokenState.NOT_IN_WALLET

import io.reactivex.functions.Function

internal object InWalletMapper : Function<WalletTokenResult, Boolean> {
    override fun apply(it: WalletTokenResult) = it.state != NOT_IN_WALLET
}
