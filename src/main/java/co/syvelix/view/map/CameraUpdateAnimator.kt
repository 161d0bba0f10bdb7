/*
 * Stateless RxJava consumer that animates the pair's first element, the map, with its second
 * element, the camera update.
 */
package co.syvelix.view.map

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import io.reactivex.functions.Consumer
import kotlin.Pair

internal object CameraUpdateAnimator : Consumer<Pair<GoogleMap, CameraUpdate>> {
  override fun accept(pair: Pair<GoogleMap, CameraUpdate>) {
    pair.component1().animateCamera(pair.component2())
  }
}
