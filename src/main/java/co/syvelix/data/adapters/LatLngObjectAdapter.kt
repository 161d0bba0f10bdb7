package co.syvelix.data.adapters

import co.syvelix.util.logNonFatalException
import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

object LatLngObjectAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): LatLng? {
        try {
            var lat: Double? = null
            var lng: Double? = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "lat" -> lat = reader.nextDouble()
                    "lon" -> lng = reader.nextDouble()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // A missing lat or lon throws here, which is caught and gives null.
            return LatLng(lat!!, lng!!)
        } catch (e: Exception) { logNonFatalException(e) }
        return null
    }

    @ToJson
    fun toJson(latLng: LatLng): String { throw UnsupportedOperationException() }

}
