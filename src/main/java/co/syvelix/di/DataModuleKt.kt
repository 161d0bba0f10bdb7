/*
 * Registers the data layer's Koin singletons and builds the Moshi instance used for JSON. The
 * moshi getter assembles a fresh builder on every read, so the single definition is what gives the
 * graph one shared instance. Enum adapters turn unrecognised wire values into a fallback constant
 * instead of failing, and the remaining adapters and the application factory cover the custom
 * types.
 */
package co.syvelix.di

import android.content.Context
import co.syvelix.data.adapters.ApplicationJsonAdapterFactory
import co.syvelix.data.adapters.BrazeSubscriptionGroupAdapter
import co.syvelix.data.adapters.CategoryIconAdapter
import co.syvelix.data.adapters.CreditLimitIncreaseBoolean
import co.syvelix.data.adapters.CreditLimitIncreaseBooleanAdapter
import co.syvelix.data.adapters.GeneralProductTypeAdapter
import co.syvelix.data.adapters.LatLngObjectAdapter
import co.syvelix.data.adapters.MerchantQueryResponseAdapter
import co.syvelix.data.adapters.RepaymentMethodDetailsAdapter
import co.syvelix.data.adapters.RepaymentScheduleFrequencyAdapter
import co.syvelix.data.adapters.ZonedDateTimeAdapter
import co.syvelix.data.model.Event
import co.syvelix.data.model.pojo.referfriend.ReferralApplicationStatus
import co.syvelix.data.model.pojo.referfriend.ReferralInviteStatus
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.FeatureVisibleState
import co.syvelix.data.model.service.checkout.qr.OrderConfirmErrorMessage
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.AppUpdateUtils
import co.syvelix.view.giftcards.data.GiftcardStatusResponse
import com.patloew.rxlocation.RxLocation
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import org.koin.dsl.module.module

val dataModule = module {

    // Reads the moshi getter once; Koin caches the result, so every injection of Moshi gets that
    // same instance.
    single { moshi }

    single { AppUpdateUtils() }

    single {
        // Resolves Context from the graph, so creation fails if no Context definition exists.
        val appContext: Context = get()
        RxLocation(appContext)
    }

    // Registered under a name, so an injection site must pass the same KoinName to resolve it.
    single(KoinName.USER_PREFERENCES.name) { UserPreferences }

    single(KoinName.APP_PREFERENCES.name) { AppPreferences }

}

/**
 * Reified shorthand for the enum registrations in moshi: adds T's adapter so that any JSON string
 * matching no constant of T decodes to fallbackValue.
 */
inline fun <reified T : Enum<T>> Moshi.Builder.addEnumAdapterWithFallback(fallbackValue: T): Moshi.Builder {
    return add(
        T::class.java,
        EnumJsonAdapter.create(T::class.java).withUnknownFallback(fallbackValue)
    )
}


/**
 * Moshi tries added adapters in the order they were added, so these take precedence over
 * ApplicationJsonAdapterFactory and the built-in adapters. For example, an unknown gift card
 * status decodes as FAILED and an unknown feature state decodes as NOT_SHOW. The Boolean adapter
 * applies only to Boolean fields that carry the CreditLimitIncreaseBoolean qualifier.
 */
internal val moshi: Moshi
    get() = Moshi.Builder()
        .add(Event::class.java, EnumJsonAdapter.create(Event::class.java).withUnknownFallback(Event.UNKNOWN))
        .add(WebViewNavItemType::class.java, EnumJsonAdapter.create(WebViewNavItemType::class.java).withUnknownFallback(WebViewNavItemType.UNKNOWN))
        .add(FeatureVisibleState::class.java, EnumJsonAdapter.create(FeatureVisibleState::class.java).withUnknownFallback(FeatureVisibleState.NOT_SHOW))
        .add(Customer.Gender::class.java, EnumJsonAdapter.create(Customer.Gender::class.java).withUnknownFallback(Customer.Gender.OTHER))
        .add(OrderConfirmErrorMessage::class.java, EnumJsonAdapter.create(OrderConfirmErrorMessage::class.java).withUnknownFallback(OrderConfirmErrorMessage.UNKNOWN))
        .add(ReferralApplicationStatus::class.java, EnumJsonAdapter.create(ReferralApplicationStatus::class.java).withUnknownFallback(ReferralApplicationStatus.UNKNOWN))
        .add(ReferralInviteStatus::class.java, EnumJsonAdapter.create(ReferralInviteStatus::class.java).withUnknownFallback(ReferralInviteStatus.UNKNOWN))
        .add(
            GiftcardStatusResponse.GiftCardStatus::class.java,
            EnumJsonAdapter.create(GiftcardStatusResponse.GiftCardStatus::class.java).withUnknownFallback(
                GiftcardStatusResponse.GiftCardStatus.FAILED
            )
        )
        .add(RepaymentMethodDetailsAdapter)
        .add(GeneralProductTypeAdapter)
        .add(ZonedDateTimeAdapter)
        .add(RepaymentScheduleFrequencyAdapter)
        .add(LatLngObjectAdapter)
        .add(CategoryIconAdapter)
        .add(MerchantQueryResponseAdapter)
        .add(
            Boolean::class.javaObjectType,
            CreditLimitIncreaseBoolean::class.java,
            CreditLimitIncreaseBooleanAdapter
        )
        .add(BrazeSubscriptionGroupAdapter)
        .add(ApplicationJsonAdapterFactory.INSTANCE)
        .build()
