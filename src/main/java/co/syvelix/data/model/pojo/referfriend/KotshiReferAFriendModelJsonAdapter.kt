/*
 * Converts ReferAFriendModel to and from a JSON object with four string keys, using Moshi's
 * streaming reader and writer. toJson writes the keys in a fixed order. fromJson gathers values
 * into locals and then copies them over a model built with no arguments, so absent, null or
 * unknown keys never make the read fail.
 */
package co.syvelix.data.model.pojo.referfriend

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiReferAFriendModelJsonAdapter : NamedJsonAdapter<ReferAFriendModel>("KotshiJsonAdapter(ReferAFriendModel)") {
    /**
     * selectName returns each name's position in this list, and the when branches in fromJson
     * match on those numbers; inserting or reordering a name shifts every branch after it.
     */
    private companion object {
        @JvmStatic
        private val options: JsonReader.Options = JsonReader.Options.of(
            "inviteHeading",
            "inviteSms",
            "inviteDescription",
            "inviteNav")
    }

    /**
     * A null model becomes a JSON null; otherwise the four keys are written in the same order as
     * the options list.
     */
    override fun toJson(writer: JsonWriter, value: ReferAFriendModel?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("inviteHeading")
        writer.value(value.inviteHeading)
        writer.name("inviteSms")
        writer.value(value.inviteSms)
        writer.name("inviteDescription")
        writer.value(value.inviteDescription)
        writer.name("inviteNav")
        writer.value(value.inviteNav)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ReferAFriendModel? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        var inviteHeading: String? = null
        var inviteSms: String? = null
        var inviteDescription: String? = null
        var inviteNav: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For every known key a JSON null is skipped, which leaves the local null so the
            // model's own default is kept.
            when (reader.selectName(options)) {
                0 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        inviteHeading = reader.nextString()
                    }
                }

                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        inviteSms = reader.nextString()
                    }
                }

                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        inviteDescription = reader.nextString()
                    }
                }

                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        inviteNav = reader.nextString()
                    }
                }

                -1 -> {
                    //unknown name, skip
                    reader.skipName()
                    // selectName leaves a name it could not match unconsumed, so skipName consumes
                    // it first and skipValue then discards its value, whatever its shape.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys that were not read stay null and fall back to the properties of the no-argument
        // model; for example, {"inviteSms":"Hi"} yields a default model with only inviteSms
        // replaced.
        val result = ReferAFriendModel()
        return result.copy(
            inviteHeading = inviteHeading ?: result.inviteHeading,
            inviteSms = inviteSms ?: result.inviteSms,
            inviteDescription = inviteDescription ?: result.inviteDescription,
            inviteNav = inviteNav ?: result.inviteNav
        )

    }
}
