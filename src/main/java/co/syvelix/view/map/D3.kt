/*
 * Represents a 3D vector, converting its direction to a map LatLng in degrees and offering cross
 * and dot products that combine into the angle between vectors.
 */
package co.syvelix.view.map

import com.google.android.gms.maps.model.LatLng
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

data class D3(val x: Double, val y: Double, val z: Double) {

    // Latitude and longitude (in radians) of the point this vector points to
    val latRad = atan2(z, sqrt(x.pow(2.0) + y.pow(2.0)))
    val lngRad = atan2(y, x)

    val asLatLng: LatLng by lazy {
        val lat = latRad * 180.0 / Math.PI
        val lng = lngRad * 180.0 / Math.PI
        LatLng(lat, lng)
    }

    val length by lazy { sqrt(x.pow(2.0) + y.pow(2.0) + z.pow(2.0)) }

    val unit by lazy { D3(x / length, y / length, z / length) }

    infix fun cross(v: D3) = D3(
        y * v.z - z * v.y,
        z * v.x - x * v.z,
        x * v.y - y * v.x
    )

    infix fun dot(v: D3) = x * v.x + y * v.y + z * v.z

    /**
     * atan2 of the cross product's length and the dot product gives a result from 0 to pi; for
     * (1,0,0) and (0,1,0) that is pi/2.
     */
    infix fun angleRad(v: D3) = atan2((this cross v).length, this dot v)

    operator fun plus(v: D3) = D3(x + v.x, y + v.y, z + v.z)
}
