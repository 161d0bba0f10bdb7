/*
 * Converts ZipSDKAnalyticAppData to and from a JSON object of ten string properties, using Moshi's
 * streaming reader and writer. Writing emits every property in one fixed order. Reading matches
 * each key against NAMES_OPTIONS, and the key's position there picks which of the ten locals
 * receives the value. Once the object is consumed, six properties must be present and non-null, or
 * a single NullPointerException names every one that is missing. The other four fall back to the
 * model's defaults: the object is built from the required values, then copied with only the
 * optional values that were actually read.
 */
package co.syvelix.sdk.core.internal.data.model.api.tracking

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiZipSDKAnalyticAppDataJsonAdapter : NamedJsonAdapter<ZipSDKAnalyticAppData>("KotshiJsonAdapter(ZipSDKAnalyticAppData)") {
    /**
     * A null model is written as a JSON null rather than an empty object, which matches fromJson
     * returning null for a null token.
     */
    override fun toJson(writer: JsonWriter, value: ZipSDKAnalyticAppData?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Each property name written here must stay spelled as in NAMES_OPTIONS, or fromJson could
        // not read this output back.
        writer.run {
            beginObject()
            name("sdkVersion")
            value(value.sdkVersion)
            name("platform")
            value(value.platform)
            name("merchantApp")
            value(value.merchantApp)
            name("merchantAppVersion")
            value(value.merchantAppVersion)
            name("androidVersion")
            value(value.androidVersion)
            name("deviceModel")
            value(value.deviceModel)
            name("deviceId")
            value(value.deviceId)
            name("carrier")
            value(value.carrier)
            name("languagePreference")
            value(value.languagePreference)
            name("country")
            value(value.country)
            endObject()
        }
    }

    override fun fromJson(reader: JsonReader): ZipSDKAnalyticAppData? {
        // A top-level JSON null consumes the token and yields a null model instead of failing at
        // beginObject.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        // _v1 to _v10 follow NAMES_OPTIONS order, so _v1 is sdkVersion, _v3 is merchantApp and
        // _v10 is country. A null here means the key was absent or given as JSON null.
        var _v1: String? = null
        var _v2: String? = null
        var _v3: String? = null
        var _v4: String? = null
        var _v5: String? = null
        var _v6: String? = null
        var _v7: String? = null
        var _v8: String? = null
        var _v9: String? = null
        var _v10: String? = null

        reader.run {
            beginObject()
            while (hasNext()) {
                // selectName returns the key's position in NAMES_OPTIONS, or -1 for any other key.
                // If a key repeats, a later string replaces the earlier one, while a later null is
                // skipped and leaves it in place.
                when (selectName(NAMES_OPTIONS)) {
                    0 -> {
                        // Skipping a null leaves the local null, so for every property here an
                        // explicit null behaves exactly like a missing key.
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v1 = nextString()
                        }
                    }
                    1 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v2 = nextString()
                        }
                    }
                    2 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v3 = nextString()
                        }
                    }
                    3 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v4 = nextString()
                        }
                    }
                    4 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v5 = nextString()
                        }
                    }
                    5 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v6 = nextString()
                        }
                    }
                    6 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v7 = nextString()
                        }
                    }
                    7 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v8 = nextString()
                        }
                    }
                    8 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v9 = nextString()
                        }
                    }
                    9 -> {
                        if (peek() == JsonReader.Token.NULL) {
                            skipValue()
                        } else {
                            _v10 = nextString()
                        }
                    }
                    -1 -> {
                        // Unknown keys are dropped together with their whole value, including
                        // nested objects or arrays, so extra properties do not fail the read.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
        }

        // Each check adds one property name to the accumulated message. Input lacking both
        // merchantApp and carrier therefore fails with one exception naming both, rather than
        // stopping at the first.
        var _errorMessage: java.lang.StringBuilder? = null
        if (_v3 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "merchantApp")
        }
        if (_v4 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "merchantAppVersion")
        }
        if (_v5 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "androidVersion")
        }
        if (_v6 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "deviceModel")
        }
        if (_v7 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "deviceId")
        }
        if (_v8 == null) {
            _errorMessage = KotshiUtils.appendNullableError(_errorMessage, "carrier")
        }
        // Throwing here, before construction, is what keeps the !! operators below from ever
        // seeing null.
        if (_errorMessage != null) throw NullPointerException(_errorMessage.toString())
        // Required fields first; absent optional fields keep the model's defaults
        val data = ZipSDKAnalyticAppData(
            merchantApp = _v3!!,
            merchantAppVersion = _v4!!,
            androidVersion = _v5!!,
            deviceModel = _v6!!,
            deviceId = _v7!!,
            carrier = _v8!!
        )
        // copy takes a read value when one exists and otherwise the default the constructor just
        // set. For example, input without country keeps whatever default ZipSDKAnalyticAppData
        // gives country.
        return data.copy(
            sdkVersion = _v1 ?: data.sdkVersion,
            platform = _v2 ?: data.platform,
            languagePreference = _v9 ?: data.languagePreference,
            country = _v10 ?: data.country
        )
    }

    companion object {
        /**
         * Index n here is branch n of the when in fromJson. Inserting or reordering a name must be
         * mirrored in those branches and in the locals.
         */
        private val NAMES_OPTIONS = JsonReader.Options.of(
            "sdkVersion",
            "platform",
            "merchantApp",
            "merchantAppVersion",
            "androidVersion",
            "deviceModel",
            "deviceId",
            "carrier",
            "languagePreference",
            "country"
        )
    }
}
