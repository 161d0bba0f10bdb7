/*
 * Gathers the inputs for the notification state into one value so that NotificationStateMapper can
 * take them together.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.UnlockEligibility

import io.reactivex.functions.Function4

internal class TapAndZipNotificationStateCombiner :
        Function4<InternalTokenState, List<Account>, ApiResult<UnlockEligibility>, Boolean, Triple<InternalTokenState, List<Account>, ApiResult<UnlockEligibility>>> {
    /**
     * Only the first three inputs reach the Triple; the Boolean is taken to fit the Function4
     * shape.
     */
    override fun apply(
            tokenState: InternalTokenState,
            accounts: List<Account>,
            unlockEligibility: ApiResult<UnlockEligibility>,
            hasSeenOnboardingCarousel: Boolean
    ) = Triple(tokenState, accounts, unlockEligibility)
}
