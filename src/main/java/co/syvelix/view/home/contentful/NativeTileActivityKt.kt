/*
 * Holds the extra key under which NativeTileActivity expects its NativeTile.
 */
@file:JvmName("NativeTileActivityKt")

package co.syvelix.view.home.contentful

const val NATIVE_TILE_BUNDLE_KEY = "NATIVE_TILE_BUNDLE_KEY"
