/*
 * Two plain environment constants, production and sandbox, carrying no data.
 */
package co.syvelix.sdk.core.internal

enum class ZipSDKEnvironment {
    PRODUCTION,
    SANDBOX
}
