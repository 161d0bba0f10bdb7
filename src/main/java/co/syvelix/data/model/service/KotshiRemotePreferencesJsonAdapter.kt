/*
 * Reads and writes RemotePreferences as a JSON object with snake_case keys, for Moshi. Boolean and
 * int keys are handled inline, while the four FeatureVisibleState keys go through one delegate
 * adapter that Moshi supplies when this adapter is built. Alongside each primitive, fromJson
 * records whether the JSON actually gave it a value. It then builds the object from the four state
 * fields alone and copies it, overriding only the primitives that were set, so absent or null
 * primitives keep the defaults that RemotePreferences declares.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

class KotshiRemotePreferencesJsonAdapter(moshi: Moshi) :
  NamedJsonAdapter<RemotePreferences>("KotshiJsonAdapter(RemotePreferences)") {
  /**
   * Looked up once in the constructor and shared by all four FeatureVisibleState keys for both
   * reading and writing.
   */
  private val featureVisibleStateAdapter: JsonAdapter<FeatureVisibleState> =
    moshi.adapter<FeatureVisibleState>(FeatureVisibleState::class.javaObjectType)

  public override fun toJson(
    writer: JsonWriter,
    value: RemotePreferences?,
  ) {
    // A null preferences object is written as a JSON null instead of an empty object.
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    // Keys are written in the same order as options, and wire names differ from property names:
    // for example, shouldAutologinFallback is written as autologin_fallback and
    // creditLimitIncreaseEnabled as limit_increase_visible.
    writer.name("force_update")
    writer.value(value.forceUpdate)
    writer.name("update_notification_enabled")
    writer.value(value.updateNotificationEnabled)
    writer.name("autologin_fallback")
    writer.value(value.shouldAutologinFallback)
    writer.name("lazy_load_wallet_webview")
    writer.value(value.shouldLazyLoadWalletWebview)
    writer.name("in_progress_webview")
    writer.value(value.shouldOpenInProgressAppInWebView)
    writer.name("zip_pay_bill_visible_state")
    // State properties are written through the delegate, so their JSON shape is whatever that
    // adapter produces, not a plain value.
    featureVisibleStateAdapter.toJson(writer, value.zipPayBillVisibleState)
    writer.name("zip_map_visible_state")
    featureVisibleStateAdapter.toJson(writer, value.zipMapVisibleState)
    writer.name("zip_map_v2_visible_state")
    featureVisibleStateAdapter.toJson(writer, value.zipMapV2VisibleState)
    writer.name("edit_personal_details_v2")
    writer.value(value.editPersonalDetailsEnabled)
    writer.name("zip_explore_primary_tab")
    featureVisibleStateAdapter.toJson(writer, value.enableExplorePrimaryTab)
    writer.name("limit_increase_visible")
    writer.value(value.creditLimitIncreaseEnabled)
    writer.name("contentful_proxy_enabled")
    writer.value(value.contentfulProxyEnabled)
    writer.name("contact_us_enabled")
    writer.value(value.contactUsEnabled)
    writer.name("dark_mode_enabled")
    writer.value(value.darkModeEnabled)
    writer.name("pin_reset_timeout_min")
    // pinResetTimeoutMin is the only key read as a number; every other inline key holds a boolean.
    writer.value(value.pinResetTimeoutMin)
    writer.name("reward_enabled")
    writer.value(value.rewardEnabled)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): RemotePreferences? {
    // A top-level JSON null is consumed and returns null, so no defaults are applied in that case.
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // Each primitive has a paired Set flag because false or 0 cannot mark absence: the flag tells
    // a JSON false apart from a key that never appeared.
    var forceUpdate = false
    var forceUpdateSet = false
    var updateNotificationEnabled = false
    var updateNotificationEnabledSet = false
    var shouldAutologinFallback = false
    var shouldAutologinFallbackSet = false
    var shouldLazyLoadWalletWebview = false
    var shouldLazyLoadWalletWebviewSet = false
    var shouldOpenInProgressAppInWebView = false
    var shouldOpenInProgressAppInWebViewSet = false
    // The state fields are nullable and have no flag; whatever the delegate returns is passed
    // straight to the constructor.
    var zipPayBillVisibleState: FeatureVisibleState? = null
    var zipMapVisibleState: FeatureVisibleState? = null
    var zipMapV2VisibleState: FeatureVisibleState? = null
    var editPersonalDetailsEnabled = false
    var editPersonalDetailsEnabledSet = false
    var enableExplorePrimaryTab: FeatureVisibleState? = null
    var creditLimitIncreaseEnabled = false
    var creditLimitIncreaseEnabledSet = false
    var contentfulProxyEnabled = false
    var contentfulProxyEnabledSet = false
    var contactUsEnabled = false
    var contactUsEnabledSet = false
    var darkModeEnabled = false
    var darkModeEnabledSet = false
    var pinResetTimeoutMin = 0
    var pinResetTimeoutMinSet = false
    var rewardEnabled = false
    var rewardEnabledSet = false

    reader.beginObject()

    loop@while (reader.hasNext()) {
      // Indices 0 to 15 follow the order of options, so inserting a key there shifts every later
      // branch number.
      when (reader.selectName(options)) {
        0 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextBoolean accepts only a JSON true or false; a string such as "true" makes Moshi
            // throw rather than being coerced.
            forceUpdate = reader.nextBoolean()
            forceUpdateSet = true
          }

        1 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            updateNotificationEnabled = reader.nextBoolean()
            updateNotificationEnabledSet = true
          }

        2 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            shouldAutologinFallback = reader.nextBoolean()
            shouldAutologinFallbackSet = true
          }

        3 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            shouldLazyLoadWalletWebview = reader.nextBoolean()
            shouldLazyLoadWalletWebviewSet = true
          }

        4 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            shouldOpenInProgressAppInWebView = reader.nextBoolean()
            shouldOpenInProgressAppInWebViewSet = true
          }

        // The delegate receives the value token as is, including a JSON null, so null handling for
        // state keys is left to that adapter rather than skipped here.
        5 ->
          zipPayBillVisibleState = featureVisibleStateAdapter.fromJson(reader)

        6 ->
          zipMapVisibleState = featureVisibleStateAdapter.fromJson(reader)

        7 ->
          zipMapV2VisibleState = featureVisibleStateAdapter.fromJson(reader)

        8 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            editPersonalDetailsEnabled = reader.nextBoolean()
            editPersonalDetailsEnabledSet = true
          }

        9 ->
          enableExplorePrimaryTab = featureVisibleStateAdapter.fromJson(reader)

        10 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            creditLimitIncreaseEnabled = reader.nextBoolean()
            creditLimitIncreaseEnabledSet = true
          }

        11 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            contentfulProxyEnabled = reader.nextBoolean()
            contentfulProxyEnabledSet = true
          }

        12 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            contactUsEnabled = reader.nextBoolean()
            contactUsEnabledSet = true
          }

        13 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            darkModeEnabled = reader.nextBoolean()
            darkModeEnabledSet = true
          }

        14 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextInt also parses a numeric string, so "15" and 15 both give 15, while 1.5 or a
            // value beyond Int range makes Moshi throw.
            pinResetTimeoutMin = reader.nextInt()
            pinResetTimeoutMinSet = true
          }

        15 ->
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            rewardEnabled = reader.nextBoolean()
            rewardEnabledSet = true
          }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unknown name unread, so skipping the name before the value keeps
          // the reader positioned on the next key.
          reader.skipValue()
        }
      }
    }

    reader.endObject()
    // For {"dark_mode_enabled": false, "reward_enabled": null}, darkModeEnabled becomes false
    // because its flag is set, while rewardEnabled and every other unset primitive keep the value
    // this constructor call gave them.
    val preferences =
      RemotePreferences(
        zipPayBillVisibleState = zipPayBillVisibleState,
        zipMapVisibleState = zipMapVisibleState,
        zipMapV2VisibleState = zipMapV2VisibleState,
        enableExplorePrimaryTab = enableExplorePrimaryTab,
      )
    // Fields absent or null in the JSON keep the constructor defaults.
    return preferences.copy(
      forceUpdate = if (forceUpdateSet) forceUpdate else preferences.forceUpdate,
      updateNotificationEnabled =
        if (updateNotificationEnabledSet) updateNotificationEnabled else preferences.updateNotificationEnabled,
      shouldAutologinFallback =
        if (shouldAutologinFallbackSet) shouldAutologinFallback else preferences.shouldAutologinFallback,
      shouldLazyLoadWalletWebview =
        if (shouldLazyLoadWalletWebviewSet) shouldLazyLoadWalletWebview else preferences.shouldLazyLoadWalletWebview,
      shouldOpenInProgressAppInWebView =
        if (shouldOpenInProgressAppInWebViewSet) {
          shouldOpenInProgressAppInWebView
        } else {
          preferences.shouldOpenInProgressAppInWebView
        },
      editPersonalDetailsEnabled =
        if (editPersonalDetailsEnabledSet) editPersonalDetailsEnabled else preferences.editPersonalDetailsEnabled,
      creditLimitIncreaseEnabled =
        if (creditLimitIncreaseEnabledSet) creditLimitIncreaseEnabled else preferences.creditLimitIncreaseEnabled,
      contentfulProxyEnabled =
        if (contentfulProxyEnabledSet) contentfulProxyEnabled else preferences.contentfulProxyEnabled,
      contactUsEnabled = if (contactUsEnabledSet) contactUsEnabled else preferences.contactUsEnabled,
      darkModeEnabled = if (darkModeEnabledSet) darkModeEnabled else preferences.darkModeEnabled,
      pinResetTimeoutMin = if (pinResetTimeoutMinSet) pinResetTimeoutMin else preferences.pinResetTimeoutMin,
      rewardEnabled = if (rewardEnabledSet) rewardEnabled else preferences.rewardEnabled,
    )
  }

  private companion object {
    /**
     * The order of keys here fixes the branch numbers in fromJson; these are the wire names, which
     * differ from the Kotlin property names.
     */
    val options: JsonReader.Options =
      JsonReader.Options.of(
        "force_update",
        "update_notification_enabled",
        "autologin_fallback",
        "lazy_load_wallet_webview",
        "in_progress_webview",
        "zip_pay_bill_visible_state",
        "zip_map_visible_state",
        "zip_map_v2_visible_state",
        "edit_personal_details_v2",
        "zip_explore_primary_tab",
        "limit_increase_visible",
        "contentful_proxy_enabled",
        "contact_us_enabled",
        "dark_mode_enabled",
        "pin_reset_timeout_min",
        "reward_enabled",
      )
  }
}
