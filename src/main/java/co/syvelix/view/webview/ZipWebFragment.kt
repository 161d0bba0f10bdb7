/*
 * Empty marker interface that bounds AbstractWebFragment's type parameter.
 */
package co.syvelix.view.webview

interface ZipWebFragment
