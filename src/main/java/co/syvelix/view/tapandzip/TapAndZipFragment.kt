/*
 * Marker interface with no members.
 */
package co.syvelix.view.tapandzip

interface TapAndZipFragment
