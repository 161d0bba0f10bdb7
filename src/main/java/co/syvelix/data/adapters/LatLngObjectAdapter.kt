/*
 * Reads an object with numeric lat and lon fields into a LatLng from a peeked copy of the reader.
 * The real reader then skips the value in finally, so it always advances. A missing coordinate
 * fails the !! check; that or any parse error is logged and returns null.
 */
package co.syvelix.data.adapters

import co.syvelix.util.logNonFatalException
import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

object LatLngObjectAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): LatLng? {
        val peeked = reader.peekJson()
        try {
            var lat: Double? = null
            var lng: Double? = null
            peeked.beginObject()
            while (peeked.hasNext()) {
                when (peeked.nextName()) {
                    "lat" -> lat = peeked.nextDouble()
                    "lon" -> lng = peeked.nextDouble()
                    else -> peeked.skipValue()
                }
            }
            peeked.endObject()
            return LatLng(lat!!, lng!!)
        } catch (e: Exception) { logNonFatalException(e) } finally { reader.skipValue() }
        return null
    }

    @ToJson
    fun toJson(latLng: LatLng): String { throw UnsupportedOperationException() }

}
