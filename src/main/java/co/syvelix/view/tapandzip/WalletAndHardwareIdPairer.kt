/*
 * Joins a wallet ID and a hardware ID into one Pair, wallet first.
 */
package co.syvelix.view.tapandzip

import io.reactivex.functions.BiFunction

internal object WalletAndHardwareIdPairer : BiFunction<String, String, Pair<String, String>> {
    override fun apply(walletId: String, hardwareId: String) = Pair(walletId, hardwareId)
}
