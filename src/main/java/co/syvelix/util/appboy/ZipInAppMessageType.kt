/*
 * Kinds of in-app message that the listener branches on.
 */
package co.syvelix.util.appboy

enum class ZipInAppMessageType {
    APP_REVIEW,
    UNKNOWN
}
