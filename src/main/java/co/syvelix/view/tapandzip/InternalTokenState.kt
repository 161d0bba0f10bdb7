/*
 * Pairs two boolean flags, notInWallet and needsVerification, into one immutable value.
 */
package co.syvelix.view.tapandzip

internal data class InternalTokenState(val notInWallet: Boolean, val needsVerification: Boolean)
