/*
 * Resolves Moshi JSON adapters for the SDK's model classes by matching the requested type's raw
 * class against a fixed table and constructing the matching Kotshi adapter. It is the singleton
 * that ApplicationJsonAdapterFactory.INSTANCE exposes, so registering that instance with a Moshi
 * builder is what wires these adapters in. Moshi calls create for each type it needs, and a null
 * result sends the lookup on to the next factory or to Moshi's built-in adapters. Some adapters
 * receive the Moshi instance so they can ask it for adapters of other types, which may route back
 * through this same factory.
 */
package co.syvelix.sdk.core.internal.data.adapter

import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.model.KotshiAuthStateJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.Account
import co.syvelix.sdk.core.internal.data.model.api.CaptureChargeRequest
import co.syvelix.sdk.core.internal.data.model.api.Challenge
import co.syvelix.sdk.core.internal.data.model.api.Charge
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeRequest
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeResponse
import co.syvelix.sdk.core.internal.data.model.api.Customer
import co.syvelix.sdk.core.internal.data.model.api.KotshiAccountJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiCaptureChargeRequestJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiChallengeJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiChargeJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiCreateChargeRequestJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiCreateChargeResponseJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiCustomerJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.KotshiStatisticsJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.Statistics
import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallenge
import co.syvelix.sdk.core.internal.data.model.api.challenge.KotshiApiChallengeJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.Address
import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutRequest
import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutResponse
import co.syvelix.sdk.core.internal.data.model.api.checkout.Config
import co.syvelix.sdk.core.internal.data.model.api.checkout.DOB
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiAddressJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiCheckoutRequestJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiCheckoutRequest_MediaJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiCheckoutResponseJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiConfigJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiDOBJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiMediaJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiOrderItemJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiOrderJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiPersonJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiShippingJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.KotshiTrackingJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.checkout.Media
import co.syvelix.sdk.core.internal.data.model.api.checkout.Order
import co.syvelix.sdk.core.internal.data.model.api.checkout.OrderItem
import co.syvelix.sdk.core.internal.data.model.api.checkout.Person
import co.syvelix.sdk.core.internal.data.model.api.checkout.Shipping
import co.syvelix.sdk.core.internal.data.model.api.checkout.Tracking
import co.syvelix.sdk.core.internal.data.model.api.error.ApiError
import co.syvelix.sdk.core.internal.data.model.api.error.AuthError
import co.syvelix.sdk.core.internal.data.model.api.error.KotshiApiErrorJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.error.KotshiAuthErrorJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.tracking.KotshiZipSDKAnalyticAppDataJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.tracking.KotshiZipSDKAnalyticEventJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.tracking.KotshiZipSDKAnalyticEvent_TrackableErrorJsonAdapter
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticAppData
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.data.model.config.KotshiZipConfigAssetsJsonAdapter
import co.syvelix.sdk.core.internal.data.model.config.KotshiZipConfigColorJsonAdapter
import co.syvelix.sdk.core.internal.data.model.config.KotshiZipConfigurationJsonAdapter
import co.syvelix.sdk.core.internal.data.model.config.ZipConfigAssets
import co.syvelix.sdk.core.internal.data.model.config.ZipConfigColor
import co.syvelix.sdk.core.internal.data.model.config.ZipConfiguration
import co.syvelix.sdk.core.internal.data.service.AccountsResponse
import co.syvelix.sdk.core.internal.data.service.AnalyticEventsRequest
import co.syvelix.sdk.core.internal.data.service.KotshiAccountsResponseJsonAdapter
import co.syvelix.sdk.core.internal.data.service.KotshiAnalyticEventsRequestJsonAdapter
import co.syvelix.sdk.core.internal.data.service.KotshiSendChallengeResponseJsonAdapter
import co.syvelix.sdk.core.internal.data.service.KotshiVerifyChallengeRequestJsonAdapter
import co.syvelix.sdk.core.internal.data.service.KotshiVerifyChallengeResponseJsonAdapter
import co.syvelix.sdk.core.internal.data.service.SendChallengeResponse
import co.syvelix.sdk.core.internal.data.service.VerifyChallengeRequest
import co.syvelix.sdk.core.internal.data.service.VerifyChallengeResponse
import co.syvelix.sdk.core.internal.helper.ext.KotshiZipSDKAnalyticEventsWrapperJsonAdapter
import co.syvelix.sdk.core.internal.helper.ext.ZipSDKAnalyticEventsWrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Type

/**
 * Maps model classes to their generated Kotshi adapters.
 */
object KotshiApplicationJsonAdapterFactory : ApplicationJsonAdapterFactory() {
    /**
     * Moshi caches the adapter it gets for each type and annotation set, so an adapter built here
     * is normally reused rather than rebuilt on every serialization.
     */
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
      // Any qualifier annotation makes the factory decline, so a qualified field falls through to
      // whichever factory handles that qualifier. For example, a request for Account carrying one
      // qualifier returns null here even though Account has an entry below.
      if (annotations.isNotEmpty()) return null

      // Types.getRawType strips generic parameters, so List<Account> resolves to List, which is
      // absent and yields null, while Account itself yields its adapter. Matching is by exact
      // Class equality, so a subclass of a listed model gets no adapter from this table.
      return when (Types.getRawType(type)) {
            // The constructor argument varies by class: adapters that take moshi can obtain
            // adapters for other types from it, and the rest take no arguments; the call must
            // match the generated constructor or this will not compile.
            AuthState::class.java -> KotshiAuthStateJsonAdapter()
            Account::class.java -> KotshiAccountJsonAdapter(moshi)
            CaptureChargeRequest::class.java -> KotshiCaptureChargeRequestJsonAdapter()
            Challenge::class.java -> KotshiChallengeJsonAdapter(moshi)
            Charge::class.java -> KotshiChargeJsonAdapter(moshi)
            CreateChargeRequest::class.java -> KotshiCreateChargeRequestJsonAdapter(moshi)
            CreateChargeResponse::class.java -> KotshiCreateChargeResponseJsonAdapter(moshi)
            Customer::class.java -> KotshiCustomerJsonAdapter()
            Statistics::class.java -> KotshiStatisticsJsonAdapter(moshi)
            ApiChallenge::class.java -> KotshiApiChallengeJsonAdapter(moshi)
            Address::class.java -> KotshiAddressJsonAdapter()
            CheckoutRequest::class.java -> KotshiCheckoutRequestJsonAdapter(moshi)
            // CheckoutRequest.Media and the checkout package's Media are distinct classes with
            // separate adapters; exact Class matching sends each to its own entry, so their order
            // in this when does not matter.
            CheckoutRequest.Media::class.java -> KotshiCheckoutRequest_MediaJsonAdapter()
            CheckoutResponse::class.java -> KotshiCheckoutResponseJsonAdapter(moshi)
            Config::class.java -> KotshiConfigJsonAdapter()
            DOB::class.java -> KotshiDOBJsonAdapter()
            Media::class.java -> KotshiMediaJsonAdapter()
            OrderItem::class.java -> KotshiOrderItemJsonAdapter(moshi)
            Order::class.java -> KotshiOrderJsonAdapter(moshi)
            Person::class.java -> KotshiPersonJsonAdapter(moshi)
            Shipping::class.java -> KotshiShippingJsonAdapter(moshi)
            Tracking::class.java -> KotshiTrackingJsonAdapter()
            ApiError::class.java -> KotshiApiErrorJsonAdapter(moshi)
            AuthError::class.java -> KotshiAuthErrorJsonAdapter()
            ZipSDKAnalyticAppData::class.java -> KotshiZipSDKAnalyticAppDataJsonAdapter()

            // A nested class such as ZipSDKAnalyticEvent.TrackableError needs its own entry,
            // because getRawType returns the nested class itself, not its enclosing class.
            ZipSDKAnalyticEvent::class.java -> KotshiZipSDKAnalyticEventJsonAdapter(moshi)
            ZipSDKAnalyticEvent.TrackableError::class.java -> KotshiZipSDKAnalyticEvent_TrackableErrorJsonAdapter()
            ZipConfigAssets::class.java -> KotshiZipConfigAssetsJsonAdapter(moshi)
            ZipConfigColor::class.java -> KotshiZipConfigColorJsonAdapter()
            ZipConfiguration::class.java -> KotshiZipConfigurationJsonAdapter(moshi)
            AccountsResponse::class.java -> KotshiAccountsResponseJsonAdapter(moshi)
            AnalyticEventsRequest::class.java -> KotshiAnalyticEventsRequestJsonAdapter(moshi)
            SendChallengeResponse::class.java -> KotshiSendChallengeResponseJsonAdapter()
            VerifyChallengeRequest::class.java -> KotshiVerifyChallengeRequestJsonAdapter()
            VerifyChallengeResponse::class.java -> KotshiVerifyChallengeResponseJsonAdapter(moshi)
            // Entries are tied to classes only through imports, so a model in any package is
            // served once listed; a new model with a generated adapter needs its own line here, or
            // its lookup continues past this factory.
            ZipSDKAnalyticEventsWrapper::class.java -> KotshiZipSDKAnalyticEventsWrapperJsonAdapter(moshi)
            else -> {
                // Returning null instead of throwing lets Moshi go on to its remaining factories
                // and built-in adapters for strings, primitives, collections and any unlisted
                // type.
                null
            }
        }
    }
}
