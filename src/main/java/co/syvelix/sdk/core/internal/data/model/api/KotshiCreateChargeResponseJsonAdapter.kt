/*
 * Converts CreateChargeResponse to and from a JSON object with keys id, status and created,
 * handing status to an adapter taken from the supplied Moshi instance. Reading never fails for
 * missing keys, because every property is nullable and is passed straight to the constructor.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.NamedJsonAdapter

public class KotshiCreateChargeResponseJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<CreateChargeResponse>("KotshiJsonAdapter(CreateChargeResponse)") {
  private val chargeResponseStatusAdapter: JsonAdapter<CreateChargeResponse.ChargeResponseStatus> =
      moshi.adapter(CreateChargeResponse.ChargeResponseStatus::class.java)

  override fun toJson(writer: JsonWriter, value: CreateChargeResponse?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id")
    writer.value(value.id)
    writer.name("status")
    chargeResponseStatusAdapter.toJson(writer, value.status)
    writer.name("created")
    writer.value(value.created)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): CreateChargeResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<CreateChargeResponse>()
    }
    var id: String? = null
    var status: CreateChargeResponse.ChargeResponseStatus? = null
    var created: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiCreateChargeResponseJsonAdapter.options)) {
        0 -> {
          // A JSON null is consumed and leaves id null, the same as an absent key.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            id = reader.nextString()
          }
        }
        1 -> {
          status = chargeResponseStatusAdapter.fromJson(reader)
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // created is read as an Int, so a fractional or out-of-range number makes nextInt
            // throw instead of being truncated.
            created = reader.nextInt()
          }
        }
        -1 -> {
          // Unknown keys and their values are skipped, so extra response fields don't break
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body such as {} yields a response whose three properties are all null; callers must handle
    // that.
    return CreateChargeResponse(id = id, status = status, created = created)
  }

  private companion object {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "status", "created")
  }
}
