/*
 * Sets up and feeds several analytics and messaging SDKs (Amplitude, Branch, Braze through the
 * Appboy API, Firebase Analytics and Crashlytics, New Relic) from one place. setupAnalytics
 * initialises Amplitude and Branch, sets the Braze log level and lifecycle listener, and restores
 * the stored customer id into the trackers. setAnalyticsUser and clearAnalyticsUser both run
 * identifyUser, which pushes or clears the user across the SDKs and keeps UserPreferences in step.
 * A private amplitudeProperties map is changed only while holding the Amplitude instance's lock;
 * identifyUser and the balance update both add to it, so each setUserProperties call sends the
 * whole accumulated set. The logEvent overloads send each tracking event to Firebase and
 * Amplitude, and the fragment and activity variants fill their defaults from tracking fields.
 */
package co.syvelix.util

import java.util.Locale
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.annotation.StringRes
import androidx.core.os.bundleOf

import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.braze.BrazeSubscriptionGroup
import co.syvelix.data.model.service.wallet.Balance
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.shop.browser.FillrDumpCartInfo

import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.appboy.Appboy
import com.appboy.AppboyLifecycleCallbackListener
import com.appboy.models.outgoing.AppboyProperties
import com.appboy.support.AppboyLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.newrelic.agent.android.NewRelic

import io.branch.referral.Branch
import io.branch.referral.util.BranchEvent

import org.json.JSONObject

/**
 * Braze user id that identifyUser passes to changeUser when there is no customer id.
 */
const val BRAZE_UNREGISTERED_USER_ID = "-1"

/**
 * Firebase event name and parameter keys used by logFirebaseEvent; the two defaults replace a null
 * action or label.
 */
const val FA_EVENT = "zip_app_event"
const val FA_CATEGORY = "zip_event_category"
const val FA_ACTION = "zip_event_action"
const val FA_LABEL = "zip_event_label"
const val FA_ACTION_DEFAULT = "View"
const val FA_LABEL_DEFAULT = "Label"

/**
 * Keys of the Amplitude property map built by Context.logEvent.
 */
const val ATTR_ACCOUNT = "account"
const val ATTR_ACTION = "action"
const val ATTR_FUNNEL = "funnel"
const val ATTR_LABEL = "label"
const val ATTR_PAGE = "page"
const val ATTR_VALUE = "value"
const val ATTR_SECTION = "section"
const val ATTR_POSITION = "position"

const val TAG = "AnalyticsExt"

fun Context.setupAnalytics() {
    // Amplitude
    val app = applicationContext as Application
    Amplitude.getInstance()
        .initialize(app, app.getString(R.string.amplitude_api_key))
        .enableForegroundTracking(app)
        .apply {
            trackSessionEvents(true)
            Identify().apply {
                set("Platform", "Native")
            }.also { identify(it) }
        }

    // Branch
    Branch.getAutoInstance(app).apply {
        // Attaches the Braze install tracking id to Branch requests under the key read from
        // resources.
        setRequestMetadata(
            app.getString(R.string.branch_braze_install_id_key),
            Appboy.getInstance(app).installTrackingId
        )
    }

    // Braze (all logging suppressed in production)
    val loggerSeverity = if (BuildConfig.FLAVOR == "production") {
        // Int.MAX_VALUE is above every android.util.Log level, so in the production flavor no
        // Braze message passes the filter; other flavors log warnings and errors.
        Int.MAX_VALUE
    } else {
        Log.WARN
    }
    AppboyLogger.setLogLevel(loggerSeverity)
    // Each call adds another listener to the Application, so setupAnalytics is meant to run once
    // per process.
    app.registerActivityLifecycleCallbacks(AppboyLifecycleCallbackListener(true, false))

    // Firebase Crashlytics
    val crashlytics = FirebaseCrashlytics.getInstance()
    val firebaseAnalytics = FirebaseAnalytics.getInstance(app.applicationContext)
    // Restores the id that identifyUser saved earlier; with no stored id these user id calls are
    // skipped entirely.
    UserPreferences.customerId?.also {
        crashlytics.setUserId(it)
        crashlytics.setCustomKey("customer_id", it)
        Amplitude.getInstance().setUserId(it)
        firebaseAnalytics.setUserId(it)
        firebaseAnalytics.setUserProperty("customer_id", it)
    }
    UserPreferences.userEmail?.also {
        crashlytics.setCustomKey("email", it)
    }
}

/**
 * Accumulated Amplitude user properties from identifyUser and updateAmplitudeProperties; every
 * writer holds the Amplitude instance's lock while changing it and sending it.
 */
private val amplitudeProperties = mutableMapOf<String, Any?>()
/**
 * For each balance, writes three prefixed keys and resends the full map. For example, a ZIP_PAY
 * balance with available 500 sets "zp_available_funds" = 500 alongside any stored gender and
 * customer_id. Any other product type throws UnsupportedAccountTypeException, but entries handled
 * earlier in the loop have already been sent.
 */
fun Map<ProductType, Balance>.updateAmplitudeProperties() {
    val amplitude = Amplitude.getInstance()
    forEach { (type, balance) ->
        val prefix = when (type) {
            ProductType.ZIP_PAY -> "zp"
            ProductType.ZIP_MONEY -> "zm"
            else -> throw UnsupportedAccountTypeException()
        }
        synchronized(amplitude) {
            amplitudeProperties[prefix + "_available_funds"] = balance.available
            amplitudeProperties[prefix + "_balance"] = balance.spent
            amplitudeProperties[prefix + "_credit_limit"] = balance.creditLimit
            amplitude.setUserProperties(JSONObject(amplitudeProperties))
        }
    }
}

private fun identifyUser(context: Context, customer: Customer?) {
    // Amplitude
    val amplitude = Amplitude.getInstance()
    amplitude.setUserId(customer?.id)
        .apply {
            synchronized(amplitude) {
                if (customer != null) {
                    customer.gender.apply {
                        // The enum name is lowercased, then its first letter is uppercased, so
                        // FEMALE becomes "Female".
                        amplitudeProperties["gender"] = name.lowercase(Locale.getDefault()).capitalize()
                    }
                    amplitudeProperties["customer_id"] = customer.id
                    Amplitude.getInstance().setUserProperties(JSONObject(amplitudeProperties))
                } else {
                    // Clearing the local map too keeps later balance updates from resending the
                    // previous user's properties.
                    clearUserProperties()
                    amplitudeProperties.clear()
                }
            }
        }

    // Firebase Crashlytics
    FirebaseCrashlytics.getInstance().apply {
        // Crashlytics is written only for non-null values; this block never sets or removes
        // anything when customer or its fields are null.
        customer?.id?.also {
            setUserId(it)
            setCustomKey("customer_id", it)
        }
        customer?.email?.also {
            setCustomKey("email", it)
        }
    }

    // Braze
    val braze = Appboy.getInstance(context)
    // Braze and stored profile fields change only when the id differs from the stored one.
    // Repeating setAnalyticsUser with the same customer, or clearing when no id is stored, skips
    // this whole block.
    if (customer?.id != UserPreferences.customerId) {
        // The id is stored before and outside the bulk edit, so a cancelled edit does not roll it
        // back.
        UserPreferences.customerId = customer?.id
        // A null customer switches Braze to the "-1" placeholder user.
        braze.changeUser(customer?.id ?: BRAZE_UNREGISTERED_USER_ID)

        braze.requestImmediateDataFlush()

        // The name and email writes are committed only if the Braze updates finish. On any
        // exception they are cancelled and the exception rethrown.
        // One bulk edit at a time: a second begin on another thread would replace this edit's editor.
        synchronized(UserPreferences) {
            UserPreferences.beginBulkEdit()
            try {
                UserPreferences.apply {
                    userEmail = customer?.email
                    userFirstName = customer?.firstName
                    userLastName = customer?.lastName
                }
                braze.currentUser?.apply {
                    BrazeSubscriptionGroup.values().forEach { group ->
                        val isSubscribed = customer?.id != null
                        group.subscriptionStatus = isSubscribed
                        setCustomUserAttribute(group.prefKey, isSubscribed)
                    }
                    setCustomUserAttribute(context.resources.getString(R.string.braze_custom_attribute_is_app_user), true)
                } ?: logNonFatalException(
                    IllegalStateException("Appboy.getCurrentUser() returned null after changeUser and flush")
                )
            } catch (e: Exception) {
                UserPreferences.cancelBulkEdit()
                throw e
            }
            UserPreferences.commitBulkEdit()
        }
    }

    // Firebase Analytics
    FirebaseAnalytics.getInstance(context).apply {
        // Passing null here when clearing removes the Firebase user id.
        setUserId(customer?.id)
        customer?.id?.also {
            setUserProperty("customer_id", it)
        }
    }

    // NewRelic
    if (NewRelic.isStarted()) {
        // Sets the New Relic user on login; on clear, removes the "userId" attribute instead.
        customer?.id?.also {
            NewRelic.setUserId(it)
        } ?: NewRelic.removeAttribute("userId")
    }
}

/**
 * Both entry points pass the application context to identifyUser.
 */
fun Context.setAnalyticsUser(customer: Customer) = identifyUser(applicationContext, customer)

fun Context.clearAnalyticsUser() = identifyUser(applicationContext, null)

/**
 * Branch receives only non-null values, turned into strings. Firebase receives every pair through
 * bundleOf, which throws IllegalArgumentException for value types a Bundle cannot hold. With no
 * custom data, Firebase gets a null bundle.
 */
fun logMarketingEvent(marketingEvent: MarketingEvent, vararg customData: Pair<String, Any?>) {
    BranchEvent(marketingEvent.branchEventName).apply {
        customData.forEach { (key, value) ->
            if (value != null) {
                addCustomDataProperty(key, value.toString())
            }
        }
    }.logEvent(ZipApp.context)

    FirebaseAnalytics.getInstance(ZipApp.context).logEvent(
        marketingEvent.firebaseEventName,
        if (customData.isEmpty()) null else bundleOf(*customData)
    )
}

fun logFillrDataDumpEvent(fillrDumpCartInfo: FillrDumpCartInfo) {
    // logs the User's Cart contents to firebase
    val productList = arrayListOf<Bundle>()
    // Each cart line becomes one item bundle holding its zero-based list position, and the cart
    // currency is repeated on every item as well as on the event.
    fillrDumpCartInfo.productList.forEachIndexed { index, items ->
        productList.add(
            Bundle().apply {
                putLong("index", index.toLong())
                putString("item_name", items.name)
                putDouble("price", items.decimalItemPrice)
                putDouble("value", items.decimalLineTotal)
                putInt("quantity", items.quantity)
                putString("currency", fillrDumpCartInfo.currency)
            }
        )
    }

    FirebaseAnalytics.getInstance(ZipApp.context).logEvent(FirebaseAnalytics.Event.VIEW_CART) {
        param(FirebaseAnalytics.Param.CURRENCY, fillrDumpCartInfo.currency)
        param(FirebaseAnalytics.Param.ITEMS, productList.toTypedArray())
    }

    // logs the User's Cart info to Amplitude
    Amplitude.getInstance().logEvent(
        EventType.FILLR_DATA_DUMP.trackingName,
        JSONObject(
            mapOf(
                "cartInfo" to fillrDumpCartInfo.cartInfo
            )
        )
    )
}

/**
 * Does nothing if Braze has no current user; a value of any type other than the six listed is
 * ignored.
 */
fun Context.setBrazeUserAttribute(name: String, value: Any) {
    val currentUser = Appboy.getInstance(applicationContext).currentUser
    if (currentUser != null) {
        when (value) {
            is String -> currentUser.setCustomUserAttribute(name, value)
            is Boolean -> currentUser.setCustomUserAttribute(name, value)
            is Int -> currentUser.setCustomUserAttribute(name, value)
            is Long -> currentUser.setCustomUserAttribute(name, value)
            is Float -> currentUser.setCustomUserAttribute(name, value)
            is Double -> currentUser.setCustomUserAttribute(name, value)
            else -> {
            }
        }
    }
}

/**
 * The event is dropped when Braze has no current user.
 */
fun Context.logBrazeCustomEvent(@StringRes eventNameRes: Int) {
    val appBoy = Appboy.getInstance(this)
    if (appBoy.currentUser != null) {
        appBoy.logCustomEvent(
            getString(eventNameRes)
        )
    }
}

fun Context.logBrazeCustomEvent(@StringRes eventNameRes: Int, values: Map<String, String>) {
    val appBoy = Appboy.getInstance(this)
    if (appBoy.currentUser != null) {
        // Copies every entry of values into Braze event properties before logging.
        val properties = AppboyProperties()
        values.forEach {
            properties.addProperty(it.key, it.value)
        }
        appBoy.logCustomEvent(getString(eventNameRes), properties)
    }
}

/**
 * Default action is "click" for every event type here. A PAGE_VIEW from a Context that is not an
 * Activity falls through to the Firebase event branch. Page "login" never reaches Firebase, but
 * Amplitude still gets every event.
 */
fun Context.logEvent(
    eventType: EventType = EventType.USER_ACTION,
    page: String,
    funnel: String? = null,
    action: String? = "click",
    account: String? = null,
    label: String? = null,
    value: Any? = null,
    section: String? = null,
    position: Int? = null,
    meta: Map<String, Any?>? = null
) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

    // Page views set the current screen, other events go to firebase analytics except on login
    if (eventType == EventType.PAGE_VIEW && this is Activity) {
        // The page name serves as both the screen name and the screen class override.
        firebaseAnalytics.setCurrentScreen(this, page, page)
    } else if (page != "login") {
        firebaseAnalytics.logFirebaseEvent(page, action, label)
    }

    // Only non-null fields are added. Most are turned into strings, but value keeps its type. meta
    // is applied last, so its keys override the same keys; for example meta "page" to "x" replaces
    // the page.
    val eventMap = mutableMapOf<String, Any?>().apply {
        // Required
        put(ATTR_PAGE, page)

        // External
        funnel?.also { put(ATTR_FUNNEL, "$it") }
        action?.also { put(ATTR_ACTION, "$it") }
        if (label != null) {
            put(ATTR_LABEL, "$label")
        }
        if (value != null) {
            put(ATTR_VALUE, value)
        }
        if (account != null) {
            put(ATTR_ACCOUNT, "$account")
        }
        if (section != null) {
            put(ATTR_SECTION, "$section")
        }
        // Position needs to be formatted
        position?.also { put(ATTR_POSITION, "$it") }

        // Override/added from View implementation
        meta?.also {
            putAll(it)
        }
    }

    // Amplitude receives the eventType tracking name with the full map as properties.
    Amplitude.getInstance().logEvent(eventType.trackingName, JSONObject(eventMap))

    // Debug-only trace: entries are formatted as "key = [ value ]", sorted, and joined with "| ".
    if (BuildConfig.DEBUG) {
        val logger = { message: String ->
            if (eventType == EventType.PAGE_VIEW || action == "view") {
                Log.w(TAG, message)
            } else {
                Log.i(TAG, message)
            }
        }
        eventMap.map { "${it.key} = [ ${it.value} ]" }
            .sorted()
            .joinToString("| ")
            .also { logger("⥋ $page/$action | $it") }
    }
}

/**
 * Defaults come from the fragment's tracking fields. action defaults to "click" only for
 * USER_ACTION and to null otherwise. Nothing is logged while the fragment has no context.
 */
fun AbstractFragment.logEvent(
    eventType: EventType = EventType.USER_ACTION,
    page: String = trackingPageName,
    funnel: String? = trackingFunnelName,
    action: String? = if (eventType == EventType.USER_ACTION) {
        "click"
    } else {
        null
    },
    account: String? = trackingAccountName,
    label: String? = trackingLabelName,
    value: Any? = trackingValueName,
    section: String? = null,
    position: Int? = null,
    meta: Map<String, Any?>? = null
) {
    context?.logEvent(eventType, page, funnel, action, account, label, value, section, position, meta)
}

/**
 * Same defaults and null-context behaviour as the fragment overload.
 */
fun AbstractDialogFragment.logEvent(
    eventType: EventType = EventType.USER_ACTION,
    page: String = trackingPageName,
    funnel: String? = trackingFunnelName,
    action: String? = if (eventType == EventType.USER_ACTION) {
        "click"
    } else {
        null
    },
    account: String? = trackingAccountName,
    label: String? = trackingLabelName,
    value: Any? = trackingValueName,
    section: String? = null,
    position: Int? = null,
    meta: Map<String, Any?>? = null
) {
    context?.logEvent(eventType, page, funnel, action, account, label, value, section, position, meta)
}

/**
 * Fills defaults from the activity's tracking fields; the cast below makes the call resolve to the
 * Context overload rather than to this function again.
 */
fun AbstractActivity.logEvent(
    eventType: EventType = EventType.USER_ACTION,
    page: String = trackingPageName,
    funnel: String? = trackingFunnelName,
    action: String? = if (eventType == EventType.USER_ACTION) {
        "click"
    } else {
        null
    },
    account: String? = trackingAccountName,
    label: String? = trackingLabelName,
    value: Any? = trackingValueName,
    section: String? = null,
    position: Int? = null,
    meta: Map<String, Any?>? = null
) {
    (this as Context).logEvent(eventType, page, funnel, action, account, label, value, section, position, meta)
}

/**
 * For example, category "home" with null action and null label sends category "home", action
 * "View", label "Label".
 */
private fun FirebaseAnalytics.logFirebaseEvent(category: String, action: String? = null, label: String? = null) {
    val paramsMap = bundleOf(
        FA_CATEGORY to category,
        FA_ACTION to (action ?: FA_ACTION_DEFAULT),
        FA_LABEL to (label ?: FA_LABEL_DEFAULT)
    )
    logEvent(FA_EVENT, paramsMap)
}

/**
 * The checkout SDK's tracking data goes with the event; entries without a value are left out.
 */
@JvmName("logBrazeCustomEventWithSdkData")
fun logBrazeCustomEvent(context: Context, @StringRes customEventRes: Int, sdkTrackingData: Map<String, String?>) {
    // JvmName keeps this apart from the Context extension overload, which has the same JVM
    // signature. filterValues drops null entries, so {"a" to "1", "b" to null} becomes {"a" to
    // "1"}, and the unchecked cast only changes the declared value type.
    @Suppress("UNCHECKED_CAST")
    context.logBrazeCustomEvent(customEventRes, sdkTrackingData.filterValues { it != null } as Map<String, String>)
}
