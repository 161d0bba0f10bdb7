/*
 * Reads and writes TapAndZipContentExperimentModel as an object whose keys A and B each hold a
 * TapAndZipContentModel, both handled by one shared adapter obtained from Moshi. Both keys are
 * required, so parsing fails if either one is missing or comes back null.
 */
package co.syvelix.data.model.pojo.tapandzip

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiTapAndZipContentExperimentModelJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<TapAndZipContentExperimentModel>("KotshiJsonAdapter(TapAndZipContentExperimentModel)") {
  private val options: JsonReader.Options = JsonReader.Options.of("A", "B")

  private val tapAndZipContentModelAdapter: JsonAdapter<TapAndZipContentModel> =
      moshi.adapter(TapAndZipContentModel::class.java)

  public override fun toJson(writer: JsonWriter, value: TapAndZipContentExperimentModel?): Unit {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("A")
    tapAndZipContentModelAdapter.toJson(writer, value.a)
    writer.name("B")
    tapAndZipContentModelAdapter.toJson(writer, value.b)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): TapAndZipContentExperimentModel? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()
    var _a: TapAndZipContentModel? = null
    var _b: TapAndZipContentModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the nested adapter returns null for A or B, that key is reported as missing below.
        0 -> _a = tapAndZipContentModelAdapter.fromJson(reader)
        1 -> _b = tapAndZipContentModelAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Collects every missing key before failing. An object lacking both keys throws one
    // NullPointerException that names A and B.
    var _missingProperties: StringBuilder? = null
    if (_a == null) {
      _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "A")
    }
    if (_b == null) {
      _missingProperties = KotshiUtils.appendNullableError(_missingProperties, "B")
    }
    if (_missingProperties != null) {
      throw NullPointerException(_missingProperties.toString())
    } else {
      // These elvis throws cannot fire, because both values were checked above. They only narrow
      // the types to non-null.
      return TapAndZipContentExperimentModel(
          a = _a ?: throw NullPointerException(),
          b = _b ?: throw NullPointerException()
      )
    }
  }
}
