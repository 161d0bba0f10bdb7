/*
 * Spherical geometry and formatting helpers for the map. Each LatLng becomes a unit vector (D3),
 * and distances, angles and midpoints are computed from those vectors, then scaled by EarthRadiusM
 * or turned back into a LatLng. VisibleRegion extensions use the far-left and near-right corners
 * to get a scale and a centre. Also holds default camera values, text formatting and a clamped
 * linear interpolation.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.CollapsedState
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

val Double.asRadians
    get() = (this / 180) * kotlin.math.PI
val Double.asDegrees
    get() = (this * 180) / kotlin.math.PI

/**
 * Converts a distance to a zoom level: 16 minus log2(d * 1.5 / 500). For d = 333.3 the log term is
 * 0, giving zoom 16. Doubling d to 666.7 gives zoom 15.
 */
val Double.asZoomLevel
    get() = (16 - kotlin.math.ln(this * 1.5 / 500) / kotlin.math.ln(2.0)).toFloat()

const val defaultZoomLevel = 3.5f

val defaultLatLng = LatLng(-24.383483, 134.375161)

val fallbackAuCenterLatLng = LatLng(-18.017416208560416, 134.37516247853637)

val defaultLatLngBounds = LatLngBounds(
        LatLng(-42.1915, 102.77721), LatLng(-9.63594, 153.784085))

/**
 * Radius in metres, so distanceTo returns metres.
 */
const val EarthRadiusM = 6_372_800.0

fun LatLng.toCommaString() = "$latitude,$longitude"

infix fun BottomSheetState.with(collapsedState: CollapsedState) = UIState(this to collapsedState)
/**
 * Below 1000 the value is shown as whole metres, for example 850 gives "850m ・ ". Otherwise it
 * becomes kilometres with two decimals, so 1500 gives "1.50km ・ ". Null gives an empty string.
 * String.format uses the default locale, so the decimal separator can vary.
 */
fun Int?.toDistancePrefix(): String = this?.let {
    if (it < 1000) "${it}m ・ "
    else {
        "${String.format("%.2f", (it / 1000.0))}km ・ "
    }
} ?: ""

/**
 * topLeft gives the northern and western limits and bottomRight the southern and eastern ones. All
 * four bounds are inclusive.
 */
fun LatLng.isWithin(topLeft: LatLng, bottomRight: LatLng): Boolean {
    return latitude <= topLeft.latitude && latitude >= bottomRight.latitude &&
            longitude >= topLeft.longitude && longitude <= bottomRight.longitude
}

/**
 * midpoint between 2 vector points
 */
fun D3.midpointTo(v: D3) = D3(x + v.x, y + v.y, z + v.z).unit

// Great-circle distance: angle between the vectors (atan2 of cross length and dot product) times the earth radius
fun D3.distanceTo(v: D3): Double {
    return EarthRadiusM * (atan2(
            D3(
                    (y * v.z) - (z * v.y),
                    (z * v.x) - (x * v.z),
                    (x * v.y) - (y * v.x)
            ).length,
            (x * v.x) + (y * v.y) + (z * v.z)
    ))
}

/**
 * The same cross-product and dot-product angle as distanceTo, in radians and without the earth
 * radius.
 */
fun D3.angleRad(v: D3) = atan2(
        D3(
                (y * v.z) - (z * v.y),
                (z * v.x) - (x * v.z),
                (x * v.y) - (y * v.x)
        ).length,
        (x * v.x) + (y * v.y) + (z * v.z)
)

fun LatLng.distanceTo(ll: LatLng): Double {
    return this.asD3.distanceTo(ll.asD3)
}

/**
 * Half the corner-to-corner distance in metres, rounded to the nearest whole number.
 */
val VisibleRegion.scale: Int
    get() = (this.farLeft.asD3.distanceTo(nearRight.asD3) / 2).roundToInt()

/**
 * Gives a unit vector with x and y in the equatorial plane and z along the polar axis. For
 * example, (0, 0) gives (1, 0, 0), and latitude 90 gives (0, 0, 1).
 */
val LatLng.asD3: D3
    get() {
        val φ = this.latitude.asRadians
        val λ = this.longitude.asRadians
        return D3(
                cos(φ) * cos(λ),
                cos(φ) * sin(λ),
                sin(φ)
        )
    }

/**
 * Adds the two unit vectors and normalises the sum, which lands on the great-circle midpoint.
 */
fun LatLng.midpointTo(ll: LatLng): LatLng {
    return ll.asD3.midpointTo(this.asD3).asLatLng
}

fun LatLng.midpointVec(ll: LatLng): D3 {
    return ll.asD3.midpointTo(this.asD3)
}

val VisibleRegion.centreVec: D3
    get() = this.farLeft.asD3.midpointTo(this.nearRight.asD3)
/**
 * Takes the midpoint of the diagonal from the far-left corner to the near-right corner.
 */
val VisibleRegion.centre: LatLng
    get() = this.farLeft.asD3.midpointTo(this.nearRight.asD3).asLatLng

/**
 * Maps offset linearly from initialPoint..targetPoint onto initialValue..targetValue; offsets
 * beyond either point give that point's value.
 */
fun interpolate(initialValue: Float, targetValue: Float, initialPoint: Float, targetPoint: Float, offset: Float): Float =
    initialValue + (targetValue - initialValue) * ((offset - initialPoint) / (targetPoint - initialPoint)).coerceIn(0F, 1F)
