/*
 * Holds one token lookup outcome; by default it is not the default card and has no reference id.
 */
package co.syvelix.view.tapandzip

data class WalletTokenResult(
    val state: WalletCardTokenState,
    val isDefault: Boolean = false,
    val tokenReferenceId: String? = null
)
