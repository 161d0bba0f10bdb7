/*
 * Converts DigitalWalletToken.TokenServiceProvider to and from a JSON object of eight string
 * properties for Moshi, through Kotshi's named adapter base. toJson writes all eight keys in a
 * fixed order. fromJson matches each incoming key against the shared options table by index, keeps
 * its value in a local, and builds the object only once all eight are present. Unknown keys are
 * skipped, so extra fields in the payload are tolerated. A missing or null value for any of the
 * eight fails the whole parse with one NullPointerException that names every absent property.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiDigitalWalletToken_TokenServiceProviderJsonAdapter() :
    NamedJsonAdapter<DigitalWalletToken.TokenServiceProvider>("KotshiJsonAdapter(DigitalWalletToken.TokenServiceProvider)")
{
    private companion object {
        /**
         * selectName returns a name's position in this table, so the numbered branches in fromJson
         * depend on this exact order, and inserting or reordering a name means renumbering every
         * branch. Names are matched exactly, so "tokenAssurancelevel" must keep its lowercase l to
         * match the JSON key.
         */
        private val options: Options by lazy {
            Options.of("panReferenceId", "tokenAssurancelevel", "tokenEligibilityDecision", "tokenReferenceId", "tokenRequestorId", "tokenRequestorName", "tokenScore", "tokenType")
        }
    }

    override fun toJson(writer: JsonWriter, value_: DigitalWalletToken.TokenServiceProvider?) {
        // A null value becomes a JSON null, not an empty object. Otherwise every property is
        // written, since fromJson requires all of them.
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("panReferenceId")
        writer.value(value_.panReferenceId)
        writer.name("tokenAssurancelevel")
        writer.value(value_.tokenAssurancelevel)
        writer.name("tokenEligibilityDecision")
        writer.value(value_.tokenEligibilityDecision)
        writer.name("tokenReferenceId")
        writer.value(value_.tokenReferenceId)
        writer.name("tokenRequestorId")
        writer.value(value_.tokenRequestorId)
        writer.name("tokenRequestorName")
        writer.value(value_.tokenRequestorName)
        writer.name("tokenScore")
        writer.value(value_.tokenScore)
        writer.name("tokenType")
        writer.value(value_.tokenType)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): DigitalWalletToken.TokenServiceProvider? {
        // A JSON null for the whole object yields null instead of an exception, and nextNull
        // consumes the token so the reader stays in step.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Each property starts as null, so after the loop a null means the key never arrived with
        // a usable value.
        var panReferenceId: String? = null
        var tokenAssurancelevel: String? = null
        var tokenEligibilityDecision: String? = null
        var tokenReferenceId: String? = null
        var tokenRequestorId: String? = null
        var tokenRequestorName: String? = null
        var tokenScore: String? = null
        var tokenType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not in the table, so
            // the when needs no other case.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is skipped and leaves the local null, so {"panReferenceId":
                    // null} fails the same way as a missing key.
                    if (reader.peek() != JsonReader.Token.NULL) {
                        panReferenceId = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                1 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        tokenAssurancelevel = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                2 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        tokenEligibilityDecision = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                3 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        tokenReferenceId = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                4 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        tokenRequestorId = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                5 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        tokenRequestorName = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                6 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        // nextString also accepts a JSON number and returns its text, so
                        // "tokenScore": 85 is read as the string "85".
                        tokenScore = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                7 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        tokenType = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                -1 -> {
                    // Both the name and the value of an unknown key are skipped, so the next
                    // hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing properties are gathered before anything is thrown, so one bad payload reports
        // all absent names at once. For example, a payload missing tokenScore and tokenType gives
        // a single message naming both.
        var error_: StringBuilder? = null
        if (panReferenceId == null) {
            error_ = KotshiUtils.appendNullableError(error_, "panReferenceId")
        }
        if (tokenAssurancelevel == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenAssurancelevel")
        }
        if (tokenEligibilityDecision == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenEligibilityDecision")
        }
        if (tokenReferenceId == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenReferenceId")
        }
        if (tokenRequestorId == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenRequestorId")
        }
        if (tokenRequestorName == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenRequestorName")
        }
        if (tokenScore == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenScore")
        }
        if (tokenType == null) {
            error_ = KotshiUtils.appendNullableError(error_, "tokenType")
        }
        error_?.let { error__ ->
            throw NullPointerException(error__.toString())
        }
        // These checks cannot fail after the combined check above. They let the compiler treat the
        // locals as non-null String for the constructor call.
        if (panReferenceId == null) {
            throw NullPointerException()
        }
        if (tokenAssurancelevel == null) {
            throw NullPointerException()
        }
        if (tokenEligibilityDecision == null) {
            throw NullPointerException()
        }
        if (tokenReferenceId == null) {
            throw NullPointerException()
        }
        if (tokenRequestorId == null) {
            throw NullPointerException()
        }
        if (tokenRequestorName == null) {
            throw NullPointerException()
        }
        if (tokenScore == null) {
            throw NullPointerException()
        }
        if (tokenType == null) {
            throw NullPointerException()
        }
        return DigitalWalletToken.TokenServiceProvider(panReferenceId = panReferenceId, tokenAssurancelevel = tokenAssurancelevel, tokenEligibilityDecision = tokenEligibilityDecision, tokenReferenceId = tokenReferenceId, tokenRequestorId = tokenRequestorId, tokenRequestorName = tokenRequestorName, tokenScore = tokenScore, tokenType = tokenType)
    }
}
