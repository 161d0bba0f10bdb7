/*
 * Ordered from most to least verbose. Loggers compare levels by this declaration order, so NONE,
 * being last, filters out every level.
 */
package co.syvelix.sdk.common.internal.logging

enum class ZipSDKLogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE,
}
