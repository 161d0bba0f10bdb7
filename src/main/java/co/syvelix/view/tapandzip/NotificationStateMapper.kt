/*
 * Decides which Tap and Zip notification to show from the token state, the user's accounts and the
 * unlock eligibility result. Account problems are checked first, then token state, then the
 * onboarding flag. That flag is read from UserPreferences at call time, not from the input.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.UnlockEligibility
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.view.tapandzip.management.TapAndZipNotificationState

import io.reactivex.functions.Function

internal object NotificationStateMapper :
        Function<Triple<InternalTokenState, List<Account>, ApiResult<UnlockEligibility>>, TapAndZipNotificationState> {
    override fun apply(triple: Triple<InternalTokenState, List<Account>, ApiResult<UnlockEligibility>>): TapAndZipNotificationState {
        val (internalTokenState, accounts, zipPayUnlockEligibility) = triple

        // Only the first ZIP_PAY account counts; with none, both account branches are skipped.
        val zipPayAccount = accounts.firstOrNull {
            it.productType == ProductType.ZIP_PAY
        }

        // Branch order sets priority: an account in arrears that is also on hold gives ARREARS.
        // When unlock eligibility carries no data, canUnlock is not true, so an on-hold account
        // gives NFD. A token needing verification wins over one not in the wallet.
        return when {
            zipPayAccount?.arrears != null-> TapAndZipNotificationState.ARREARS
            zipPayAccount?.isOnHold == true -> {
                if (zipPayUnlockEligibility.data?.canUnlock == true) {
                    TapAndZipNotificationState.NFD_VERIFY
                } else {
                    TapAndZipNotificationState.NFD
                }
            }
            internalTokenState.needsVerification -> TapAndZipNotificationState.VERIFICATION_REQUIRED
            internalTokenState.notInWallet -> TapAndZipNotificationState.ADD_TO_WALLET
            !internalTokenState.notInWallet && !UserPreferences.hasSeenTapAndZipOnboardingCarousel -> {
                TapAndZipNotificationState.READY_FOR_CHECKOUT
            }
            else -> TapAndZipNotificationState.NONE
        }
    }
}
