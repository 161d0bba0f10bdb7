/*
 * Declares the views the app settings fragment reads, which the fragment gets by delegating to
 * AppSettingsUiImpl.
 */
package co.syvelix.view.settings

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.view.common.widgets.custom._Group
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Of these views, the fragment's onStart uses the buttons, nightModeGroup and
 * settingsListContainer.
 */
interface AppSettingsUi : AbstractSettingsUi<AppSettingsFragment> {
    val settingsListContainer: ConstraintLayout
    val loginAndSecurityBtn: MaterialButton
    val nightModeBtn: MaterialButton
    val versionCodeTv: TextView
    val logoutBtn: MaterialButton
    val termsOfServiceBtn: MaterialButton
    val tapAndZipPasswordTIL: TextInputLayout
    val tapAndZipPasswordEt: TextInputEditText
    val nightModeGroup: _Group
}
