/*
 * Reads and writes TapAndZipContentModel, which holds the before_activation and
 * terms_and_conditions sections, each passed to its own nested adapter obtained from Moshi.
 * Neither key is required: a section that is absent or parses to null falls back to what the
 * model's no-argument constructor provides.
 */
package co.syvelix.data.model.pojo.tapandzip

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiTapAndZipContentModelJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<TapAndZipContentModel>("KotshiJsonAdapter(TapAndZipContentModel)") {
  /**
   * Index 0 is before_activation and index 1 is terms_and_conditions, matching the when branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("before_activation",
    "terms_and_conditions")

  /**
   * Fetched once at construction. The nested adapters apply their own defaults inside each
   * section.
   */
  private val tapAndZipBeforeActivationContentModelAdapter:
      JsonAdapter<TapAndZipBeforeActivationContentModel> =
      moshi.adapter(TapAndZipBeforeActivationContentModel::class.java)

  private val tapAndZipTermsAndConditionsContentModelAdapter:
      JsonAdapter<TapAndZipTermsAndConditionsContentModel> =
      moshi.adapter(TapAndZipTermsAndConditionsContentModel::class.java)

  public override fun toJson(writer: JsonWriter, value: TapAndZipContentModel?): Unit {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("before_activation")
    tapAndZipBeforeActivationContentModelAdapter.toJson(writer, value.beforeActivation)
    writer.name("terms_and_conditions")
    tapAndZipTermsAndConditionsContentModelAdapter.toJson(writer, value.termsAndConditions)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): TapAndZipContentModel? {
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()
    var _beforeActivation: TapAndZipBeforeActivationContentModel? = null
    var _termsAndConditions: TapAndZipTermsAndConditionsContentModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The nested adapter consumes the whole sub-object, so no skip is needed here.
        0 -> _beforeActivation = tapAndZipBeforeActivationContentModelAdapter.fromJson(reader)
        1 -> _termsAndConditions = tapAndZipTermsAndConditionsContentModelAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null from a nested adapter keeps the constructor's section instead of storing null.
    val _result = TapAndZipContentModel()
    return _result.copy(
        beforeActivation = _beforeActivation ?: _result.beforeActivation,
        termsAndConditions = _termsAndConditions ?: _result.termsAndConditions
    )
  }
}
