/*
 * Converts Deal to and from JSON through Moshi, using snake_case keys. Reading matches keys by
 * index into the options table, parses strings directly and passes both dates to a ZonedDateTime
 * adapter taken from the given Moshi; keys not in the table are skipped and missing ones stay
 * null.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.threeten.bp.ZonedDateTime
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiDealJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Deal>("KotshiJsonAdapter(Deal)") {

    /**
     * Looked up once and reused for both date fields, in both directions.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter(ZonedDateTime::class.javaObjectType)

    override fun toJson(writer: JsonWriter, value: Deal?) {
        // A null Deal is written as a JSON null instead of an object.
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("title")
            writer.value(value.title)
            writer.name("offer_url")
            writer.value(value.offerUrl)
            writer.name("end_date")
            zonedDateTimeAdapter.toJson(writer, value.endDate)
            writer.name("start_date")
            zonedDateTimeAdapter.toJson(writer, value.startDate)
            writer.name("short_title")
            writer.value(value.shortTitle)
            writer.name("discount_code")
            writer.value(value.discountCode)
            writer.name("campaign")
            writer.value(value.campaign)
            writer.endObject()
        }
    }

    override fun fromJson(reader: JsonReader): Deal? {
        // A JSON null yields a null Deal rather than an object.
        if (reader.peek() === JsonReader.Token.NULL) {
            return reader.nextNull<Deal>()
        }
        
        var title: String? = null
        var offerUrl: String? = null
        var endDate: ZonedDateTime? = null
        var startDate: ZonedDateTime? = null
        var shortTitle: String? = null
        var discountCode: String? = null
        var campaign: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's position in options, e.g. "end_date" gives 2, or -1 if
            // the key is not listed.
            when (reader.selectName(options)) {
                // A JSON null is consumed by skipValue so the reader advances while the field
                // stays null.
                0 -> 
                    if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else title = reader.nextString()
                1 -> 
                    if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else offerUrl = reader.nextString()
                // There is no null check here, so a JSON null is left to the date adapter to
                // handle.
                2 -> 
                    endDate = zonedDateTimeAdapter.fromJson(reader)
                3 -> 
                    startDate = zonedDateTimeAdapter.fromJson(reader)
                4 -> 
                    if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else shortTitle = reader.nextString()
                5 -> 
                    if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else discountCode = reader.nextString()
                6 -> 
                    if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else campaign = reader.nextString()
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After skipName drops the key, skipValue discards its value, nested
                    // structures included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Deal(
            title = title,
            offerUrl = offerUrl,
            endDate = endDate,
            startDate = startDate,
            shortTitle = shortTitle,
            discountCode = discountCode,
            campaign = campaign
        )
    }
    
    private companion object {
        /**
         * Key order sets the indices used in fromJson, so reorder both together.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("title", "offer_url", "end_date", "start_date", "short_title", "discount_code", "campaign")
    }
}
