/*
 * Wires the app settings screen's buttons and night-mode row to their actions each time the
 * fragment starts. Its views come from the AppSettingsUiImpl delegate, and every subscription in
 * onStart goes through lifecycleSubscribe. The login button sends a new screen to a
 * NavigationViewModel shared with the activity, while night-mode changes are written straight to
 * UserPreferences.
 */
package co.syvelix.view.settings

import androidx.core.view.isVisible
import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.AuthManager
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.openUriInInternalBrowser
import co.syvelix.view.NavigationViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModelByClass
import org.koin.core.parameter.emptyParameterDefinition

class AppSettingsFragment : AbstractSettingsFragment<AppSettingsFragment>(), AppSettingsUi by AppSettingsUiImpl() {
    override val trackingPageName: String
        get() = "settings_detail"
    override val pageTitle: Int
        get() = R.string.account_app_settings

    private val authManager: AuthManager by inject()

    // Shared with the activity, keyed by the parent fragment's class name
    private val accountNav: NavigationViewModel by lazy {
        // requireParentFragment throws if this fragment is not nested in another fragment, and
        // because this is lazy that check first runs on a login-and-security click.
        getViewModelByClass(
            NavigationViewModel::class,
            requireParentFragment().javaClass.name,
            null,
            { activity ?: error("Parent activity should not be null") },
            emptyParameterDefinition()
        )
    }

    /**
     * Read in parallel with the settings_night_mode_option_labels array, so the dialog position i
     * maps to nightModeOptionValues[i].
     */
    internal val nightModeOptionValues by lazy {
        resources.getIntArray(R.array.settings_night_mode_option_values)
    }

    override fun onStart() {
        super.onStart()

        val nightModeVisibleProperty = UserPreferences::isNightModePreferenceVisible
        // Emits the visibility preference (default false) and toggles the group with each value.
        // switchMap then waits for the first true from userVisibilityEvents before requesting
        // layout, and any newer preference value drops a pending wait.
        UserPreferences.run { nightModeVisibleProperty.listener(false, nightModeVisibleProperty.name) }
                .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { nightModeGroup.isVisible = it }.switchMap {
                userVisibilityEvents.filter { it }.take(1)
            }
            .lifecycleSubscribe {
                settingsListContainer.requestLayout()
            }

        // Each click builds a fresh LoginSettingsFragment for the parent to show.
        loginAndSecurityBtn.trackedClicks().map { LoginSettingsFragment() }
            .lifecycleSubscribe { accountNav.fragmentSubject.onNext(it) }

        nightModeBtn.trackedClicks().lifecycleSubscribe {
            AnkoMaterialAlertDialogBuilder(requireContext()).run {
                // indexOf gives -1 when the stored setting is not among the values, so no item
                // starts checked.
                val oldIndex = nightModeOptionValues.indexOf(UserPreferences.nightModeSetting)
                builder.setSingleChoiceItems(R.array.settings_night_mode_option_labels, oldIndex) { di, i ->
                    di.dismiss()
                    // Choosing the already-selected entry only closes the dialog and leaves the
                    // preference untouched.
                    if (i != oldIndex) {
                        UserPreferences.nightModeSetting = nightModeOptionValues[i]
                    }
                }
                show()
            }
        }

        logoutBtn.trackedClicks().lifecycleSubscribe { authManager.logout() }

        termsOfServiceBtn.trackedClicks().lifecycleSubscribe {
            requireContext().openUriInInternalBrowser(
                getString(R.string.settings_terms_of_service_url)
            )
        }
    }
}
