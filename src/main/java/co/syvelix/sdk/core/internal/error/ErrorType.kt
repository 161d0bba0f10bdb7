/*
 * Lists the four top-level error categories that ZipSDKException carries.
 */
package co.syvelix.sdk.core.internal.error

enum class ErrorType {
    AUTH_ERROR,
    API_ERROR,
    NETWORK_ERROR,
    OTHER_ERROR
}
