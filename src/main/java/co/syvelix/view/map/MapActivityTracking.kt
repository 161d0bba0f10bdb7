/*
 * Defines the map tile bundle key and a VisibleRegion tracking label in the form "lat:..,lon:..",
 * built from the far-left and near-right corners.
 */
@file:JvmName("MapActivityKt")

package co.syvelix.view.map

import com.google.android.gms.maps.model.VisibleRegion

const val MAP_TILE_BUNDLE_KEY = "MAP_TILE_BUNDLE_KEY"

private const val APP_SETTINGS_RC = 1

val VisibleRegion.trackingName: String
    get() {
        val sCenter = farLeft.asD3 + nearRight.asD3
        val sLatLng = sCenter.unit.asLatLng
        return "lat:${sLatLng.latitude},lon:${sLatLng.longitude}"
    }
