/*
 * Converts VCNErrorMessageContent to and from a JSON object with four string keys: title, body,
 * link and button_text. toJson writes all four keys in a fixed order, and writes JSON null when
 * given a null value. fromJson matches each key against the options table and records whether each
 * key appeared. It then copies a default-constructed instance, so missing keys keep the class
 * defaults and present keys override them. Unknown keys are skipped.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [VCNErrorMessageContent].
 */
@Suppress("RedundantVisibilityModifier", "DEPRECATION", "unused", "MemberVisibilityCanBePrivate")
public class KotshiVCNErrorMessageContentJsonAdapter : NamedJsonAdapter<VCNErrorMessageContent>("KotshiJsonAdapter(VCNErrorMessageContent)") {
    /**
     * The indices 0 to 3 of these names are the numbers matched in fromJson's when branches, so
     * reordering this list changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "body", "link", "button_text") 

    public override fun toJson(writer: JsonWriter, value: VCNErrorMessageContent?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("title")
        writer.value(value.title)
        writer.name("body")
        writer.value(value.body)
        writer.name("link")
        writer.value(value.link)
        writer.name("button_text")
        writer.value(value.buttonText)
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): VCNErrorMessageContent? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<VCNErrorMessageContent>()
        }

        var title_: String? = null
        var body_: String? = null
        var link_: String? = null
        var buttonText_: String? = null

        // These flags tell a missing key apart from a key given as JSON null, because the value
        // variables alone are null in both cases.
        var title_set = false
        var body_set = false
        var link_set = false
        var buttonText_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { if (reader.peek() == JsonReader.Token.NULL) {
                                reader.skipValue()
                            } else {
                                title_ = reader.nextString()
                            }
                    // The flag is set even when the value was null and skipped, so {"title": null}
                    // produces title = null rather than the default title.
                    title_set = true 
                    }
                1 -> { if (reader.peek() == JsonReader.Token.NULL) {
                                reader.skipValue()
                            } else {
                                body_ = reader.nextString()
                            }
                    body_set = true 
                    }
                2 -> { if (reader.peek() == JsonReader.Token.NULL) {
                                reader.skipValue()
                            } else {
                                link_ = reader.nextString()
                            }
                    link_set = true 
                    }
                3 -> { if (reader.peek() == JsonReader.Token.NULL) {
                                reader.skipValue()
                            } else {
                                buttonText_ = reader.nextString()
                            }
                    buttonText_set = true 
                    }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Defaults come from the no-argument constructor; for example, {"body":"x"} gives body "x"
        // while title, link and buttonText keep whatever VCNErrorMessageContent() holds.
        val _result = VCNErrorMessageContent()
        return _result.copy(title = if (title_set) title_ else _result.title,
            body = if (body_set) body_ else _result.body,
            link = if (link_set) link_ else _result.link,
            buttonText = if (buttonText_set) buttonText_ else _result.buttonText)
    }
}
