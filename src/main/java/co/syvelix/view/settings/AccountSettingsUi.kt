/*
 * Declares the buttons and dividers that the account settings fragment shows, hides and listens
 * to; AccountSettingsUiImpl supplies them by delegation.
 */
package co.syvelix.view.settings

import android.view.View
import com.google.android.material.button.MaterialButton

interface AccountSettingsUi : AbstractSettingsUi<AccountSettingsFragment> {
    val changePaymentMethodTV: MaterialButton
    val increaseLimitTV: MaterialButton
    val closeAccountTV: MaterialButton

    val increaseLimitDivider: View
    val closeAccountDivider: View
}
