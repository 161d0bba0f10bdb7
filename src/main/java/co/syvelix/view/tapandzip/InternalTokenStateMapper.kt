package co.syvelix.view.tapandzip

import co.syvelix.view.tapandzip.WalletCardTokenState.NEEDS_VERIFICATION
import co.syvelix.view.tapandzip.WalletCardTokenState.NOT_IN_WALLET

import io.reactivex.functions.Function

/**
 * Maps the wallet token result to the internal token state
 */
internal object InternalTokenStateMapper : Function<WalletTokenResult, InternalTokenState> {
    /**
     * First flag marks NOT_IN_WALLET, second marks NEEDS_VERIFICATION; PENDING, SUSPENDED and
     * ACTIVE give both false.
     */
    override fun apply(it: WalletTokenResult) = InternalTokenState(
            it.state == NOT_IN_WALLET,
            it.state == NEEDS_VERIFICATION
    )
}
