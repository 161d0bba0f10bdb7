/*
 * Extension helpers that read typed values out of Contentful entries and arrays, turning raw field
 * objects into ints, booleans, enums, coordinates, bottom-sheet states and JSON-mapped types. The
 * string-keyed helpers map known Contentful values to app enums and return null for anything else.
 * The gravity, coordinate and JSON helpers catch failures and return null or a fixed default.
 */
package co.syvelix.util

import java.util.Locale
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.di.GenericJsonParser
import co.syvelix.view.common.widgets.CollapsedState
import com.contentful.java.cda.CDAArray
import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.LocalizedResource
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

/**
 * Turns each literal backslash-n pair stored in the field into a real newline.
 */
fun LocalizedResource.getUnescapedString(key: String): String? =
    (this.getField(key) as String?)?.replace(oldValue = "\\n", newValue = "\n")

inline fun <reified T> CDAEntry.getJSONField(key: String): T? {
    // A missing field returns null before any parsing is done.
    val field = this.getField<Any>(key) ?: return null
    return try {
        // Round-trip the raw field through JSON to map it onto T
        GenericJsonParser.fromJson(Gson().toJson(field), T::class.java)
    } catch (e: Exception) {
        // Mapping failures are logged as non-fatal and produce null.
        logNonFatalException(e)
        null
    }
}

/**
 * Contentful numbers arrive as Double, so 3.0 becomes 3. A missing field gives defaultVal.
 */
fun CDAEntry.getInt(key: String, defaultVal: Int? = null): Int? =
    (this.getField(key) as Double?)?.toInt() ?: defaultVal

fun CDAEntry.getBoolean(key: String, defaultVal: Boolean? = false): Boolean? =
    (this.getField(key) as Boolean?) ?: defaultVal

val CDAEntry.versionEnabled: Boolean
    get() = (this.getField("versionTags") as ArrayList<*>?)?.any { (it as String).lowercase(Locale.getDefault()) == ZipApp.context.getString(R.string.contentful_content_version_tag).lowercase(Locale.getDefault()) }
        ?: false

fun CDAArray.itemEntries(): List<CDAEntry> {
    // Keeps only entries whose id matches a top-level item. The result follows the order of the
    // entries map, not the order of the items.
    val ids = items().map { it.id() }
    return entries().values.filter { ids.contains(it.id()) }
}

fun CDAEntry.getTextVerticalGravity(key: String): MapTile.TextVerticalGravity? =
    try {
        (this.getField(key) as String)
            .uppercase(Locale.getDefault())
            .let { MapTile.TextVerticalGravity.valueOf(it) }
    } catch (e: Exception) {
        // Any failure, including a missing field or an unknown name, yields BOTTOM, so this never
        // returns null.
        MapTile.TextVerticalGravity.BOTTOM
    }

fun CDAEntry.getTextHorizontalGravity(key: String): MapTile.TextHorizontalGravity? =
    try {
        (this.getField(key) as String)
            .uppercase(Locale.getDefault())
            .let { MapTile.TextHorizontalGravity.valueOf(it) }
    } catch (e: Exception) {
        // Any failure yields CENTER, so this never returns null.
        MapTile.TextHorizontalGravity.CENTER
    }

/**
 * Unrecognised or missing values give null.
 */
fun CDAEntry.getMapBottomSheetPosition(key: String): CollapsedState? =
    when (this.getField(key) as String?) {
        "open" -> CollapsedState.EXPANDED
        "collapsed" -> CollapsedState.COLLAPSED
        "partiallyRevealed" -> CollapsedState.HALF_WAY
        else -> null
    }


fun CDAEntry.getLatLng(key: String): LatLng? {
    return try {
        @Suppress("UNCHECKED_CAST")
        (getField(key) as? Map<String, Any?>)
            ?.let {
                // Both coordinates must be Double. A throw here is caught below, so a bad location
                // gives null.
                val lat = it["lat"] as? Double ?: throw IllegalStateException("Lat should be double.")
                val lon = it["lon"] as? Double ?: throw IllegalStateException("Lon should be double.")
                LatLng(lat, lon)
            }
    } catch (e: Exception) {
        null
    }
}

/**
 * Unrecognised or missing values give null.
 */
fun CDAEntry.getLocationOpenType(key: String): MapTile.LocationOpenType? =
    when (this.getField(key) as String?) {
        "centerPoint" -> MapTile.LocationOpenType.CENTER_POINT
        "currentLocation" -> MapTile.LocationOpenType.CURRENT_LOCATION
        "region" -> MapTile.LocationOpenType.BOUNDING_BOX
        else -> null
    }
