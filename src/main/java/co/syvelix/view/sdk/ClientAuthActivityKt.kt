/*
 * Intent extra keys and result codes shared by the client authorization activity and its callers;
 * the result codes are custom values used in place of the platform's RESULT_OK and
 * RESULT_CANCELED.
 */
@file:JvmName("ClientAuthActivityKt")

package co.syvelix.view.sdk

const val ZIP_MERCHANT_NAME_EXTRA_KEY = "co.syvelix.sdk.MerchantName"
const val ZIP_CLIENT_ID_KEY = "co.syvelix.sdk.ClientId"
const val ZIP_CLIENT_SECRET_EXTRA_KEY = "co.syvelix.sdk.ClientSecret"
const val ZIP_MERCHANT_ICON_EXTRA_KEY = "co.syvelix.sdk.MerchantIcon"

const val ZIP_CLIENT_AUTH_STATE_KEY = "co.syvelix.sdk.ClientAuthState"
const val ZIP_CLIENT_OAUTH_ERROR_EXTRA_KEY = "co.syvelix.sdk.ClientAuthError"

const val ZIP_RESULT_OK = 50001
const val ZIP_RESULT_CANCELLED = 50002
const val ZIP_RESULT_FAILED = 50003

const val CLIENT_AUTH_LOGIN_RC = 1001
