/*
 * Holds the remote web-properties payload that Moshi decodes from JSON, with each @Json name tying
 * a snake_case key to a Kotlin property. It groups preferences, sign-in and sign-up settings, web
 * links, event handoffs, messaging copy and experiment content in one immutable object.
 */
package co.syvelix.data.model.service

import co.syvelix.data.model.pojo.deals.DealsMessagingModel
import co.syvelix.data.model.pojo.deals.defaultDealsMessagingModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipContentExperimentModel
import co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel
import co.syvelix.data.model.pojo.vcn.defaultMessageModel
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.model.webview.SignInProperties
import co.syvelix.data.model.webview.SignUpProperties
import co.syvelix.data.model.webview.WebViewNavItem

import com.squareup.moshi.Json

/**
 * When decoded through Moshi's Kotlin support, a missing vcn_error_messages, google_search_url,
 * referral_invite_intervals or deals_default_copy key takes its default. The other seven
 * properties have no default, so their keys must be present.
 */
data class WebPropertiesResponse(
    @Json(name = "android_preferences")
    val preferences: RemotePreferences,
    @Json(name = "signin_properties")
    val signInProperties: SignInProperties,
    @Json(name = "signup_properties")
    val signUpProperties: SignUpProperties,
    @Json(name = "web_links")
    val webLinks: List<WebViewNavItem>,
    @Json(name = "events")
    val eventHandoffs: List<Handoff>,
    @Json(name = "vcn_error_messages")
    val vcnErrorMessages: VCNMessagingErrorsModel = defaultMessageModel,
    @Json(name = "google_search_url")
    val googleSearchUrl: String = "",
    @Json(name = "referral_invite_intervals")
    val referralInviteIntervals: List<Int> = listOf(),
    @Json(name = "deals_default_copy")
    val dealsMessagingModel: DealsMessagingModel = defaultDealsMessagingModel,
    @Json(name = "generated_card_persist_minutes")
    val generatedCardPersistTimeMinutes: Int,
    @Json(name = "android_tap_and_zip_content_experiment")
    val tapAndZipContent: TapAndZipContentExperimentModel
)
