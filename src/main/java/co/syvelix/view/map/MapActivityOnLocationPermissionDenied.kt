/*
 * Turns off the my-location layer on the given GoogleMap, and the lint suppression covers that
 * setter.
 */
package co.syvelix.view.map

import android.annotation.SuppressLint
import com.google.android.gms.maps.GoogleMap

@SuppressLint("MissingPermission")
private object MapActivityOnLocationPermissionDenied : (GoogleMap) -> Unit {

        override fun invoke(googleMap: GoogleMap) {
            googleMap.isMyLocationEnabled = false
        }

}
