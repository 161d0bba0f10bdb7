/*
 * Marker interface with no members, used as the common supertype of bridge handlers.
 */
package co.syvelix.view.webview

interface CallbackHandler
