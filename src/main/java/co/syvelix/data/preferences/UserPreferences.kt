/*
 * Holds user settings and UI flags in a Kotpref file and turns single preference properties into
 * RxJava Observables. listener builds an Observable that emits the current value on subscribe,
 * unless that is skipped. It then emits again whenever SharedPreferences reports a change to the
 * matching key, and it unregisters on dispose. The listeners set keeps a strong reference to each
 * active listener, since SharedPreferences holds registered listeners only weakly. The referral
 * and product-name streams are built from these listeners.
 */
package co.syvelix.data.preferences

import android.content.SharedPreferences

import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.model.service.ProductType

import com.chibatching.kotpref.KotprefModel

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import kotlin.reflect.KProperty0

/**
 * targetKey defaults to the property name, so properties stored under another key, such as
 * biometricAuthEnabled under "enable_biometric", need that key passed or no change is ever
 * emitted.
 */
inline fun <reified T : Any> KProperty0<T>.userPreferenceListener(
    skipInitialValue: Boolean = false,
    targetKey: String = name
): Observable<T> = UserPreferences.listener(this, skipInitialValue, targetKey)

object UserPreferences : KotprefModel() {

    // Lazy because the name needs the context, which Kotpref supplies after the object is created.
    override val kotprefName: String by lazy { context.packageName + "_user_preferences" }

    /**
     * commitByDefault = true writes synchronously, so the value is on disk when the setter returns.
     */
    var customerId: String? by nullableStringPref(commitByDefault = true)

    var userEmail: String? by nullableStringPref()

    var userFirstName: String? by nullableStringPref()

    var userLastName: String? by nullableStringPref()

    @Deprecated("Migrated to biometricAuthEnabled since app version 1.2.8")
    var fingerprintAuthEnabled by booleanPref(default = true, key = "enable_fingerprint")

    var biometricAuthEnabled by booleanPref(default = true, key = "enable_biometric")

    var accountNotifications by booleanPref(default = true, key = "push_notification_account")

    var marketingNotifications by booleanPref(default = true, key = "push_notification_marketingpromo")

    var creditLimitIncreaseEnabled by booleanPref(default = false)

    var isShopAnywhereEnabled by booleanPref(default = false)

    var latestCustomerSegments by stringPref(default = "")

    // 1 = AppCompatDelegate.MODE_NIGHT_NO
    var nightModeSetting by intPref(1)

    var isNightModePreferenceVisible by booleanPref(false)

    // Entries must be ProductType constant names, because getCliDismissedProductsObservable maps
    // each one with valueOf.
    val cliDismissedProductNames by stringSetPref()

    /**
     * @return emits true, if referral notification should be enabled.
     */
    fun isReferralNotificationEnabledObservable(): Observable<Boolean> {
        // Passing false makes each source emit its current value on subscribe, so combineLatest
        // produces a result at once instead of waiting for all three keys to change.
        return Observables.combineLatest(
            listener(this::hasDismissedReferAFriendNotification, false),
            listener(this::referral, false),
            listener(this::hasSentReferAFriendInvite, false)
        ) { dismissed, referral, invite ->
            !dismissed && referral != ReferAFriendModel.EMPTY && !invite
        }
    }

    // Synchronous check of the same condition, read from the current values.
    fun isReferralNotificationEnabled(): Boolean {
        val refer = referral
        val dismissed = hasDismissedReferAFriendNotification
        val invited = hasSentReferAFriendInvite

        return refer != ReferAFriendModel.EMPTY && !dismissed && !invited && !invited
    }

    // valueOf throws IllegalArgumentException for a stored name that is not a ProductType
    // constant, which ends the stream with an error.
    fun getCliDismissedProductsObservable() = listener(this::cliDismissedProductNames, false).map {
        it.map { productName -> ProductType.valueOf(productName) }
    }

    var jtbdLatestIds: String? by nullableStringPref()

    var topStoresLatestsIds: String? by nullableStringPref()

    var referral: ReferAFriendModel by referAFriendPref()

    var hasDismissedReferAFriendNotification by booleanPref(false)

    var hasSentReferAFriendInvite by booleanPref(false)

    var hasAgreedToShopsTermsAndConditions by booleanPref(false)

    val vcnBundledAuthDomains by stringSetPref()

    // A user with no stored value reads back a set containing only "ZIP_PAY".
    val latestVisibleAccounts by stringSetPref(setOf("ZIP_PAY"))

    var preferredAccount by nullableStringPref()

    var hasSeenShopAnywhereHelp by booleanPref(false)
    var hasSeenShopAnywhereTab by booleanPref(false)

    var hasSeenShopAnyWhereSearchBar by booleanPref(false)
    var hasSeenDealsTooltip by booleanPref(false)

    var searchTermHistory by searchHistoryPref()
    var searchUrlHistory by searchHistoryPref()

    var searchHasSeenLearnMoreCount by intPref(0)
    var searchHasDismissedLearnMore by booleanPref(false)

    var hasInteractedWithTapAndZipShopsTile by booleanPref(false)
    var lastShopTapAndZipTileInteractionTimestamp by longPref(-1L)

    var hasSeenTapAndZipOnboardingCarousel by booleanPref(false)

    var hasSeenTapAndZipZmOnlyTooltip by booleanPref(false)

    var hasSeenTapAndZipZpOnboardingTooltip by booleanPref(false)

    // Stored under "hasProvisionedCard", so a listener on this property needs that targetKey.
    var hasActivatedCard by booleanPref(false, "hasProvisionedCard")

    var hasSeenInstoreTapAndZipDialog by booleanPref(false)

    var hasUserLastTimeSeenRewardBalanceCard by booleanPref(false)
    var hasUserSeenRewardOnboarding by booleanPref(false)

    /*region <Observer>*/

    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    fun <T : Any> listener(
        preference: KProperty0<T>,
        skipInitialValue: Boolean = false,
        targetKey: String = preference.name
    ): Observable<T> {
        // Each subscription creates and registers its own listener, so two subscribers mean two
        // registrations.
        return Observable.create<T> { e ->
            if (!skipInitialValue) e.onNext(preference.get())
            val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
                override fun onSharedPreferenceChanged(pref: SharedPreferences?, key: String?) {
                    // Compares against the stored key, not the property name; a key mismatch means
                    // nothing beyond the initial value is emitted.
                    if (key == targetKey) {
                        e.onNext(preference.get())
                    }
                }
            }
            // Guarded because subscriptions, and therefore these adds, run on io threads
            // concurrently with cancellations.
            synchronized(listeners) { listeners.add(listener) }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            // On dispose, the listener is unregistered and dropped from the set, so its strong
            // reference is released.
            e.setCancellable {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
                synchronized(listeners) { listeners.remove(listener) }
            }
        }.subscribeOn(Schedulers.io()).distinctUntilChanged()
    }

    /**
     * The same listener, called on the property, e.g. inside with(UserPreferences).
     */
    @JvmName("propertyListener")
    fun <T : Any> KProperty0<T>.listener(
        skipInitialValue: Boolean = false,
        targetKey: String = name
    ): Observable<T> = listener(this, skipInitialValue, targetKey)

    /*endregion*/
}
