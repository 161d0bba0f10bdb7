/*
 * Extension helpers decide whether a Uri is an app deep link or a universal link, using hosts and
 * schemes read from string resources through ZipApp.context. They also treat a BehaviorRelay of
 * RouteMessage as a pending-route slot, where null or emptyRouteMessage means there is nothing to
 * route. A lazy map ties wallet target segments to web view screens.
 */
package co.syvelix.view.deeplink

import android.net.Uri
import android.webkit.URLUtil
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.webview.WebViewNavItemType
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * The && short-circuits, so scheme!! runs only after the host matches; a matching host with no
 * scheme throws a NullPointerException. Either of the two app schemes is accepted.
 */
fun Uri.isZipDeeplink(): Boolean {
    return host == ZipApp.context.getString(R.string.deep_link_host) &&
            listOf(
                ZipApp.context.getString(R.string.deep_link_app_scheme),
                ZipApp.context.getString(R.string.deep_link_app_scheme_secondary)
            )
                .contains(scheme!!)
}

/**
 * URLUtil.isNetworkUrl passes only http or https strings, so a custom-scheme Uri with this host is
 * rejected.
 */
fun Uri.isZipUniversalLink(): Boolean {
    return host == ZipApp.context.getString(R.string.universal_link_host) && URLUtil.isNetworkUrl(toString())
}

fun BehaviorRelay<RouteMessage>.hasRouting(): Boolean {
    return value != null && value != emptyRouteMessage
}

/**
 * This pushes the sentinel, so hasRouting reports false afterwards and new subscribers receive it
 * as the current value.
 */
fun BehaviorRelay<RouteMessage>.clear() {
    accept(emptyRouteMessage)
}

/**
 * Maps wallet deeplink target segments to the web view screens they open.
 */
val walletTargetSegmentMap by lazy {
    // All three activities keys map to RECENT_ACTIVITIES, so a screen type cannot be turned back
    // into one segment.
    mapOf(
        "schedule" to WebViewNavItemType.SCHEDULED_PAYMENTS,
        "make-payments" to WebViewNavItemType.ADDITIONAL_PAYMENT,
        "instorecode" to WebViewNavItemType.INSTORE_CODE,
        "payment-methods" to WebViewNavItemType.PAYMENT_METHODS,
        "activities" to WebViewNavItemType.RECENT_ACTIVITIES,
        "activities/purchases" to WebViewNavItemType.RECENT_ACTIVITIES,
        "activities/payments" to WebViewNavItemType.RECENT_ACTIVITIES,
        "edit-personal-details" to WebViewNavItemType.EDIT_PERSONAL_DETAILS,
        "bills" to WebViewNavItemType.BILLS,
        "limit-increase" to WebViewNavItemType.LIMIT_INCREASE,
        "statements" to WebViewNavItemType.STATEMENTS

    )
}
