/*
 * Converts VCNMessagingErrorsModel to and from a JSON object with five nested objects. Reading and
 * writing of those objects is handed to two adapters taken from the Moshi instance given to the
 * constructor. The four error slots (blocked, bundled_order, general, unsupported) share the
 * VCNErrorMessageContent adapter, and tool_tip_messages uses the VCNToolTipMessages adapter. In
 * fromJson, a missing key and an explicit null both fall back to the default-constructed model's
 * value.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [VCNMessagingErrorsModel].
 */
@Suppress("RedundantVisibilityModifier", "DEPRECATION", "unused", "MemberVisibilityCanBePrivate")
public class KotshiVCNMessagingErrorsModelJsonAdapter(moshi: Moshi) : NamedJsonAdapter<VCNMessagingErrorsModel>("KotshiJsonAdapter(VCNMessagingErrorsModel)") {
    /**
     * Indices 0 to 4 of these names select the when branches in fromJson, so the list order and
     * the branch numbers must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("blocked", "bundled_order", "general", "unsupported", "tool_tip_messages") 
    /**
     * Both nested adapters are looked up once, when this adapter is constructed, and reused for
     * every call.
     */
    private val vCNErrorMessageContentAdapter: JsonAdapter<VCNErrorMessageContent> = moshi.adapter(VCNErrorMessageContent::class.java)
    private val vCNToolTipMessagesAdapter: JsonAdapter<VCNToolTipMessages> = moshi.adapter(VCNToolTipMessages::class.java)

    public override fun toJson(writer: JsonWriter, value: VCNMessagingErrorsModel?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("blocked")
        // How each nested value is written, including a null one, is left to the delegated
        // adapter.
        vCNErrorMessageContentAdapter.toJson(writer, value.blocked)
        writer.name("bundled_order")
        vCNErrorMessageContentAdapter.toJson(writer, value.bundledOrder)
        writer.name("general")
        vCNErrorMessageContentAdapter.toJson(writer, value.general)
        writer.name("unsupported")
        vCNErrorMessageContentAdapter.toJson(writer, value.unsupported)
        writer.name("tool_tip_messages")
        vCNToolTipMessagesAdapter.toJson(writer, value.toolTipMessages)
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): VCNMessagingErrorsModel? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<VCNMessagingErrorsModel>()
        }

        var blocked_: VCNErrorMessageContent? = null
        var bundledOrder_: VCNErrorMessageContent? = null
        var general_: VCNErrorMessageContent? = null
        var unsupported_: VCNErrorMessageContent? = null
        var toolTipMessages_: VCNToolTipMessages? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The nested adapter consumes the whole value, including a JSON null, so no
                // separate null check or skip is needed here.
                0 -> blocked_ = vCNErrorMessageContentAdapter.fromJson(reader)
                1 -> bundledOrder_ = vCNErrorMessageContentAdapter.fromJson(reader)
                2 -> general_ = vCNErrorMessageContentAdapter.fromJson(reader)
                3 -> unsupported_ = vCNErrorMessageContentAdapter.fromJson(reader)
                4 -> toolTipMessages_ = vCNToolTipMessagesAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val _result = VCNMessagingErrorsModel()
        // Elvis fallbacks replace any null with the default; for example, {"general": null} leaves
        // general equal to VCNMessagingErrorsModel().general, unlike the title flag handling in
        // the content adapter.
        return _result.copy(blocked = blocked_ ?: _result.blocked,
            bundledOrder = bundledOrder_ ?: _result.bundledOrder,
            general = general_ ?: _result.general,
            unsupported = unsupported_ ?: _result.unsupported,
            toolTipMessages = toolTipMessages_ ?: _result.toolTipMessages)
    }
}
