/*
 * Holds shared request codes, a flow tag, and Pair accessors that name the meaning of each
 * position: wallet id and stable hardware id, or the activated and provisioned flags.
 */
@file:JvmName("TapAndZipViewModelKt")

package co.syvelix.view.tapandzip

const val SELECT_TOKEN_RC = 10004
const val TAP_AND_ZIP_PINCODE_VERIFICATION_RC = 10003

const val PUSH_TOKENIZE_RC = 10001
const val CREATE_WALLET_RC = 10002

const val REQUEST_DEFAULT_RC = 10005

const val tapAndZipGooglePayFlowTag = "tapAndZipGooglePayFlow"

fun Pair<String, String>.getWalletId(): String = first

fun Pair<String, String>.getStableHardwareId(): String = second

fun Pair<Boolean, Boolean>.isCardActivated(): Boolean = first

fun Pair<Boolean, Boolean>.isCardProvisioned(): Boolean = second
