/*
 * Stateless RxJava consumer that turns on the given map's my-location layer.
 */
package co.syvelix.view.map

import com.google.android.gms.maps.GoogleMap
import io.reactivex.functions.Consumer

internal object MyLocationEnabler : Consumer<GoogleMap> {
  override fun accept(map: GoogleMap) {
    map.isMyLocationEnabled = true
  }
}
