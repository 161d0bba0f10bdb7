package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class RemotePreferences(

    /** Whether the user is forced to update the app. */
    @Json(name = "force_update") val forceUpdate: Boolean = false,

    /** Whether the "new update available" notification is shown. */
    @Json(name = "update_notification_enabled") val updateNotificationEnabled: Boolean = true,

    /**
     * Whether automatic login should fall back to another login flow.
     * **/
    @Json(name = "autologin_fallback") val shouldAutologinFallback: Boolean = false,

    /**
     * Whether the wallet web view should be lazily loaded.
     */
    @Json(name = "lazy_load_wallet_webview") val shouldLazyLoadWalletWebview: Boolean = false,

    /**
     * Used for user flows to determine if we should open the in progress user flow in a web view
     */
    @Json(name = "in_progress_webview") val shouldOpenInProgressAppInWebView: Boolean = true,

    @Json(name = "zip_pay_bill_visible_state") val zipPayBillVisibleState: FeatureVisibleState?,

    @Json(name = "zip_map_visible_state") val zipMapVisibleState: FeatureVisibleState?,

    @Json(name = "zip_map_v2_visible_state") val zipMapV2VisibleState: FeatureVisibleState?,

    @Json(name = "edit_personal_details_v2") val editPersonalDetailsEnabled: Boolean = false,

    @Json(name = "zip_explore_primary_tab") val enableExplorePrimaryTab: FeatureVisibleState?,

    @Json(name = "limit_increase_visible") val creditLimitIncreaseEnabled: Boolean = false,

    @Json(name = "contentful_proxy_enabled") val contentfulProxyEnabled: Boolean = false,

    @Json(name = "contact_us_enabled") val contactUsEnabled: Boolean = true,

    @Json(name = "dark_mode_enabled") val darkModeEnabled: Boolean = false,

    @Json(name = "pin_reset_timeout_min") val pinResetTimeoutMin: Int = 20,

    @Json(name = "reward_enabled") val rewardEnabled: Boolean = true

)
