/*
 * Turns the two notification switches into subscription updates. Toggles of either switch, after
 * skipping each one's initial value, are logged and merged into pairs of subscription group and
 * new state. Each pair is joined with the latest customer from the repository broadcast and used
 * to call the subscription update for that customer. It is then stored in local preferences and
 * set as a user attribute under the group's pref key. The pipeline is built in onActivityCreated,
 * so both switches must be available by then.
 */
package co.syvelix.view.settings

import android.os.Bundle
import androidx.core.content.edit
import co.syvelix.R
import co.syvelix.data.model.service.braze.BrazeSubscriptionGroup
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.service.BrazeApi
import co.syvelix.data.service.updateUserSubscriptionStatus
import co.syvelix.util.logEvent
import co.syvelix.util.setBrazeUserAttribute
import com.jakewharton.rxbinding3.widget.checkedChanges
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class NotificationSettingsFragment :
    AbstractSettingsFragment<NotificationSettingsFragment>(),
    NotificationSettingsUi by NotificationSettingsUiImpl() {

    override val trackingPageName: String = "settings_notifications"
    private val customerRepository by inject<CustomerRepository>()
    private val brazeApi: BrazeApi by inject()
    override val pageTitle: Int = R.string.settings_notifications

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val notificationSettings = Observable.merge(
            accountNotificationsSwitch.checkedChanges()
                .skipInitialValue()
                .doOnNext { enabled -> logEvent(label = "Allow account notifications", value = enabled) }
                .map { BrazeSubscriptionGroup.ACCOUNT to it },
            marketingNotificationsSwitch.checkedChanges()
                .skipInitialValue()
                .doOnNext { enabled -> logEvent(label = "Allow sales and promotions", value = enabled) }
                .map { BrazeSubscriptionGroup.MARKETINGPROMO to it }
        )
        // withLatestFrom emits nothing for toggles made before the customer broadcast has produced
        // a value; those toggles are dropped, not queued.
        notificationSettings
            .withLatestFrom(
                customerRepository.broadcast.withoutErrors()
            ) { newSettings, customer ->
                brazeApi.updateUserSubscriptionStatus(
                    newSettings.first,
                    customer.id,
                    newSettings.second
                )
                // The update call's result is not used; the pair passes on so the subscriber can
                // persist it.
                newSettings
            }.also { notificationEvents ->
                lifecycleSubscribe(notificationEvents) { (prefKey, isEnabled) ->
                    UserPreferences.preferences.edit {
                        putBoolean(prefKey.prefKey, isEnabled)
                    }
                    requireContext().setBrazeUserAttribute(prefKey.prefKey, isEnabled)
                }
            }
    }
}
