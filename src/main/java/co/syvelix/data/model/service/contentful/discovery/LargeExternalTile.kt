/*
 * Builds a parcelable discovery tile from a Contentful entry. The init block reads the entry's
 * fields once, during construction, to fill the tile's url, meta, deep link, title and open types.
 */
package co.syvelix.data.model.service.contentful.discovery

import android.os.Parcelable
import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.OpenType
import co.syvelix.di.GenericJsonParser
import co.syvelix.util.logNonFatalException
import com.contentful.java.cda.CDAEntry
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LargeExternalTile(
    var entry: CDAEntry,
    override var url: String = "",
    override var meta: ContentfulMeta? = null,
    override var deepLink: String? = "",
    override var openType: OpenType = OpenType.NativeApp,
    override var contentTitle: String? = "",
    override var defaultOpenType: OpenType = OpenType.NativeApp,
    override var overridedOpenType: OpenType? = null
) : DiscoveryTile(entry), ExploreTile, Parcelable, ContentfulOpenable {

    // Values read from the Contentful entry replace the ones passed in, except defaultOpenType.
    init {
        // A missing externalUrl becomes an empty string; a non-String value would throw a
        // ClassCastException.
        url = entry.getField("externalUrl") as String? ?: ""

        val metaField: Any? = entry.getField("meta")
        meta = if (metaField != null) {
            try {
                // Meta is serialized to JSON with Gson, then parsed into ContentfulMeta; any
                // failure is logged and leaves meta null.
                val json = GsonInstrumentation.toJson(Gson(), metaField)
                GenericJsonParser.fromJson<ContentfulMeta>(json, ContentfulMeta::class.java)
            } catch (exception: Exception) {
                exception.logNonFatalException()
                null
            }
        } else {
            null
        }

        // Both spellings are checked, and if neither exists deepLink ends up null rather than "".
        deepLink = entry.getField("deepLink") as String?
            ?: entry.getField("deeplink") as String?

        openType =
            OpenType.values().firstOrNull {
                // The match ignores case, so "nativeapp" gives NativeApp; a missing or
                // unrecognized name falls back to Unknown.
                it.name.equals(entry.getField("openType") as String?, true)
            } ?: OpenType.Unknown

        // The title value is copied once here, during init.
        contentTitle = title

        // Unlike openType there is no fallback, so a missing or unmatched name leaves this null.
        overridedOpenType =
            OpenType.values().firstOrNull {
                it.name.equals(entry.getField("overridedOpenType") as String?, true)
            }
    }

    /**
     * This label is fixed for every instance.
     */
    override val viewTrackingLabel: String
        get() = "large_tile"
}
