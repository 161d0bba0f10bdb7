/*
 * Converts VCNToolTipMessages to and from a JSON object with a single string key, bundled_order.
 * Unknown keys are skipped, and a JSON null is read as a null object.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [VCNToolTipMessages].
 */
@Suppress("RedundantVisibilityModifier", "DEPRECATION", "unused", "MemberVisibilityCanBePrivate")
public class KotshiVCNToolTipMessagesJsonAdapter : NamedJsonAdapter<VCNToolTipMessages>("KotshiJsonAdapter(VCNToolTipMessages)") {
    private val options: JsonReader.Options = JsonReader.Options.of("bundled_order") 

    public override fun toJson(writer: JsonWriter, value: VCNToolTipMessages?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("bundled_order")
        writer.value(value.bundledOrder)
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): VCNToolTipMessages? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<VCNToolTipMessages>()
        }

        var bundledOrder_: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value is skipped, which leaves bundledOrder_ null.
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                                reader.skipValue()
                            } else {
                                bundledOrder_ = reader.nextString()
                            }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The result is built directly rather than copied from a default instance, so a missing or
        // null bundled_order always yields bundledOrder = null.
        val _result = VCNToolTipMessages(
            bundledOrder = bundledOrder_)
        return _result
    }
}
