/*
 * Bound reference: invoking it calls verifyAnyAccount on this MfaViewModel with the handler.
 */
package co.syvelix.view.tapandzip.management

import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.view.mfa.MfaViewModel

internal fun verifyAnyAccountReference(mfaViewModel: MfaViewModel): (MFAVerificationHandler) -> Unit =
    mfaViewModel::verifyAnyAccount
