/*
 * Enumerates event names carried as JSON strings, where each @Json name maps a wire string such as
 * "payment:done" to its constant when Moshi reads or writes it.
 */
package co.syvelix.data.model

import com.squareup.moshi.Json

@Suppress("EnumNaming")
enum class Event {
  UNKNOWN,
  @Json(name = "payment:done") PAYMENT_DONE,
  @Json(name = "origination:completed") ORIGINATION_COMPLETED,
  @Json(name = "inStoreCheckout:completed") IN_STORE_CHECKOUT_COMPLETED,
  @Json(name = "limit:increased") LIMIT_INCREASED,
  @Json(name = "paymentMethods:updated") PAYMENT_METHODS_UPDATED,
  @Json(name = "schedule:updated") SCHEDULE_UPDATED,
  @Json(name = "interceptors:stepCompleted") INTERCEPTORS_STEP_COMPLETED,
  @Json(name = "interceptors:completed") INTERCEPTORS_COMPLETED,
  @Json(name = "auth:unauthorisedResponse") UNAUTHORISED,
  @Json(name = "error:generalError") GENERAL_ERROR,
  @Json(name = "nativeApp:navigatedToWalletOverview") OVERVIEW_NAVIGATED,
  @Json(name = "nativeApp:walletOverviewLoadingComplete") OVERVIEW_LOADED,
  @Json(name = "limit:requestStatusUpdated") LIMIT_REQUEST_STATUS_UPDATED,
  @Json(name = "contract:accepted") CONTRACT_ACCEPTED,
  @Json(name = "billpayment:done") BILL_PAYMENT_DONE,
  @Json(name = "nativeApp:navigatedToSettings") EDIT_PERSONAL_DETAIL_COMPLETED,
  @Json(name = "limit:requestCancelled") LIMIT_REQUEST_CANCELLED,
  @Json(name = "nativeApp:navigateToExplore") EXPLORE_NAVIGATION,
}
