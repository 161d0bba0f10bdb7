/*
 * Kinds of incoming link; UNKNOWN marks the empty route message.
 */
package co.syvelix.view.deeplink

enum class LinkType {
    DEEP_LINK,
    UNIVERSAL_LINK,
    UNKNOWN
}
