/*
 * Collects internal constants used across the module: string keys, two groups of integer codes,
 * storage keys and OAuth query parameter names. Because every member is const, each use is inlined
 * at compile time. A value changed here therefore changes every caller on rebuild, and any stored
 * data written under an old key is no longer found.
 */
package co.syvelix.sdk.core.internal.data

internal object Constants {
    internal const val ZIP_MERCHANT_NAME_EXTRA_KEY = "co.syvelix.sdk.MerchantName"
    internal const val ZIP_MERCHANT_ICON_EXTRA_KEY = "co.syvelix.sdk.MerchantIcon"
    internal const val ZIP_SDK_VERSION_EXTRA_KEY = "co.syvelix.sdk.SDKVersion"
    internal const val ZIP_CLIENT_ID_EXTRA_KEY = "co.syvelix.sdk.ClientId"
    internal const val ZIP_CLIENT_SECRET_EXTRA_KEY = "co.syvelix.sdk.ClientSecret"
    internal const val ZIP_FORCE_WEB_LOGIN = "co.syvelix.sdk.ForceWebLogin"
    internal const val ZIP_CHECKOUT_DATA_EXTRA_KEY = "zip_checkout_result"
    internal const val ZIP_API_CHALLENGE_EXTRA_KEY = "zip_api_challenge"
    internal const val ZIP_SHOPPING_CART_EXTRA_KEY = "zip_shopping_cart"
    internal const val ZIP_ADD_PAYMENT_METHOD_EXTRA_KEY = "zip_payment_token"
    internal const val ZIP_CLIENT_AUTH_STATE_EXTRA_KEY = "co.syvelix.sdk.ClientAuthState"
    internal const val ZIP_CLIENT_OAUTH_ERROR_EXTRA_KEY = "co.syvelix.sdk.ClientAuthError"
    internal const val ZIP_SDK_ERROR_EXTRA_KEY = "zip_sdk_error"

    /**
     * Request codes run 10001 to 10005 and result codes 50001 to 50003, so the groups never
     * collide; a new code should stay unique within its group.
     */
    internal const val ZIP_CLIENT_OAUTH_RC = 10001
    internal const val ZIP_CLIENT_PAYMENT_AUTH_RC = 10002
    internal const val ZIP_CLIENT_CHALLENGE_2FA_RC = 10003
    internal const val ZIP_CLIENT_CHALLENGE_WEB_LOGIN_RC = 10004
    internal const val ZIP_CLIENT_CHALLENGE_APP_LOGIN_RC = 10005

    internal const val ZIP_RESULT_OK = 50001
    internal const val ZIP_RESULT_CANCELLED = 50002
    internal const val ZIP_RESULT_FAILED = 50003

    internal const val ZIP_OAUTH_TOKEN_SP_KEY = "oauth_token"
    internal const val ZIP_PAYMENT_TOKEN_SP_KEY = "payment_token"

    /**
     * state and code are the standard OAuth 2.0 authorization response query parameter names.
     */
    internal const val AUTH_STATE_QUERY_PARAM_KEY = "state"
    internal const val AUTH_CODE_QUERY_PARAM_KEY = "code"
}
