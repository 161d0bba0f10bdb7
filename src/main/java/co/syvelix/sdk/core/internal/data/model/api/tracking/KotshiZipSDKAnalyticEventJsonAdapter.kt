/*
 * Converts ZipSDKAnalyticEvent to and from JSON. It reads and writes the string and integer
 * properties directly and hands type, action and error to adapters obtained from the Moshi
 * instance passed in. For most optional properties, reading records whether the key appeared as
 * well as its value, so an explicit JSON null can replace a model default with null. Only type is
 * required: the event is built from it alone and then copied with the properties that were seen.
 * Timestamp is the exception, because a null timestamp counts as absent and keeps its default.
 */
package co.syvelix.sdk.core.internal.data.model.api.tracking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiZipSDKAnalyticEventJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ZipSDKAnalyticEvent>("KotshiJsonAdapter(ZipSDKAnalyticEvent)") {
    /**
     * These delegate adapters are resolved once at construction, so the Moshi passed in must
     * already be able to supply adapters for EventType, Action and TrackableError.
     */
    private val zipSDKAnalyticEventEventTypeAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.EventType> = moshi.adapter(ZipSDKAnalyticEvent.EventType::class.javaObjectType)
    private val zipSDKAnalyticEventActionAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.Action> = moshi.adapter(ZipSDKAnalyticEvent.Action::class.javaObjectType)
    private val zipSDKAnalyticEventTrackableErrorAdapter: JsonAdapter<co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.TrackableError> = moshi.adapter(ZipSDKAnalyticEvent.TrackableError::class.javaObjectType)

    override fun toJson(writer: JsonWriter, value: ZipSDKAnalyticEvent?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.run {
            beginObject()
            name("type")
            // Enum and nested values go through their adapters, which also decide how a null
            // action or error is written.
            zipSDKAnalyticEventEventTypeAdapter.toJson(this, value.type)
            name("page")
            value(value.page)
            name("funnel")
            value(value.funnel)
            name("action")
            zipSDKAnalyticEventActionAdapter.toJson(this, value.action)
            name("label")
            value(value.label)
            name("timestamp")
            value(value.timestamp)
            name("error")
            zipSDKAnalyticEventTrackableErrorAdapter.toJson(this, value.error)
            endObject()
        }
    }

    override fun fromJson(reader: JsonReader): ZipSDKAnalyticEvent? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        // Each _isDefined flag is set when its key appears, even with a null value. The value
        // alone could not tell a missing key from an explicit null.
        var _v1: co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.EventType? = null
        var _v2: String? = null
        var _isDefined_v2 = false
        var _v3: String? = null
        var _isDefined_v3 = false
        var _v4: co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.Action? = null
        var _isDefined_v4 = false
        var _v5: String? = null
        var _isDefined_v5 = false
        var _v6: Int? = null
        var _isDefined_v6 = false
        var _v7: co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent.TrackableError? = null
        var _isDefined_v7 = false

        reader.run {
            beginObject()
            while (hasNext()) {
                when (selectName(NAMES_OPTIONS)) {
                    0 -> {
                        // type has no defined flag because it is required: absent or read as null,
                        // it ends in the error below.
                        _v1 = zipSDKAnalyticEventEventTypeAdapter.fromJson(this)
                    }
                    1 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v2 = nextString()
                        }
                        _isDefined_v2 = true
                    }
                    2 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v3 = nextString()
                        }
                        _isDefined_v3 = true
                    }
                    3 -> {
                        // Whatever the delegate returns, null included, is marked defined and will
                        // override the model's default action.
                        _v4 = zipSDKAnalyticEventActionAdapter.fromJson(this)
                        _isDefined_v4 = true
                    }
                    4 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v5 = nextString()
                        }
                        _isDefined_v5 = true
                    }
                    5 -> {
                        // A null timestamp is skipped so the model's default is kept
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            // nextInt fails on a value that cannot be read as an Int, such as 1.5.
                            _v6 = nextInt()
                            _isDefined_v6 = true
                        }
                    }
                    6 -> {
                        _v7 = zipSDKAnalyticEventTrackableErrorAdapter.fromJson(this)
                        _isDefined_v7 = true
                    }
                    -1 -> {
                        // Unknown keys and their values are skipped, so extra properties do not
                        // fail the read.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
        }

        var _errorMessage: java.lang.StringBuilder? = null
        if (_v1 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "type")
        }
        if (_errorMessage != null) throw NullPointerException(_errorMessage.toString())
        // Fields absent from the JSON keep the model's defaults
        val event = ZipSDKAnalyticEvent(type = _v1!!)
        // For example, {"type":…, "label":null} gives a null label even if the model defaults it,
        // while {"type":…, "timestamp":null} keeps the default timestamp. _v6!! cannot meet null,
        // because its flag is only set alongside a value.
        return event.copy(
            page = if (_isDefined_v2) _v2 else event.page,
            funnel = if (_isDefined_v3) _v3 else event.funnel,
            action = if (_isDefined_v4) _v4 else event.action,
            label = if (_isDefined_v5) _v5 else event.label,
            timestamp = if (_isDefined_v6) _v6!! else event.timestamp,
            error = if (_isDefined_v7) _v7 else event.error
        )
    }

    companion object {
        /**
         * Positions here are the when indices in fromJson, so this order must match those
         * branches.
         */
        private val NAMES_OPTIONS = JsonReader.Options.of(
            "type",
            "page",
            "funnel",
            "action",
            "label",
            "timestamp",
            "error"
        )
    }
}
