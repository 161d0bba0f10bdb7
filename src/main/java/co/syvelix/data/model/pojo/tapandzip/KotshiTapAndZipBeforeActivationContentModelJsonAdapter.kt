/*
 * Converts TapAndZipBeforeActivationContentModel to and from a JSON object with snake_case keys,
 * and hands the more_info_items array to a list adapter taken from Moshi. Reading starts from a
 * model built with its no-argument constructor and overrides only the fields found in the JSON, so
 * absent keys keep their defaults. Writing emits the six keys in one fixed order.
 */
package co.syvelix.data.model.pojo.tapandzip

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter

public class KotshiTapAndZipBeforeActivationContentModelJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<TapAndZipBeforeActivationContentModel>("KotshiJsonAdapter(TapAndZipBeforeActivationContentModel)") {
  /**
   * The order of these keys fixes the indices selectName returns in fromJson: 0 is
   * card_small_title and 5 is more_info_items. Reordering the keys means renumbering the when
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("card_small_title",
      "card_large_title",
      "card_copy",
      "card_button_label",
      "card_background_image_url",
      "more_info_items")

  /**
   * Created once at construction from the given Moshi and reused for every read and write of
   * more_info_items.
   */
  private val tapAndZipInitialBenefitsItemContentModelListAdapter:
      JsonAdapter<List<TapAndZipInitialBenefitsItemContentModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TapAndZipInitialBenefitsItemContentModel::class.javaObjectType))

  public override fun toJson(writer: JsonWriter, value: TapAndZipBeforeActivationContentModel?):
      Unit {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("card_small_title")
    writer.value(value.cardSmallTitle)
    writer.name("card_large_title")
    writer.value(value.cardLargeTitle)
    writer.name("card_copy")
    writer.value(value.cardCopy)
    writer.name("card_button_label")
    writer.value(value.cardButtonLabel)
    writer.name("card_background_image_url")
    writer.value(value.cardImageUrl)
    writer.name("more_info_items")
    tapAndZipInitialBenefitsItemContentModelListAdapter.toJson(writer, value.moreInfoItems)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): TapAndZipBeforeActivationContentModel? {
    // A JSON null yields a null model, not a default one.
    if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull()
    var _cardSmallTitle: String? = null
    var _cardLargeTitle: String? = null
    var _cardCopy: String? = null
    var _cardButtonLabel: String? = null
    var _cardImageUrl: String? = null
    // Records that card_background_image_url appeared at all, so an explicit JSON null can replace
    // the default while a missing key leaves it alone.
    var _cardImageUrlSet: Int = 0
    var _moreInfoItems: List<TapAndZipInitialBenefitsItemContentModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For these string fields a JSON null is skipped and treated like an absent key. For
        // example, {"card_copy": null} leaves cardCopy at its constructor default.
        0 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _cardSmallTitle = reader.nextString() }
        1 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _cardLargeTitle = reader.nextString() }
        2 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _cardCopy = reader.nextString() }
        3 -> if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _cardButtonLabel = reader.nextString() }
        4 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else { _cardImageUrl = reader.nextString() }
          _cardImageUrlSet = 1
        }
        // The list adapter reads the whole array. If it returns null, the default list is used
        // below.
        5 -> _moreInfoItems = tapAndZipInitialBenefitsItemContentModelListAdapter.fromJson(reader)
        -1 -> {
          // Index -1 means the key is unknown. Both its name and its value must be consumed so the
          // reader is positioned at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The defaults come from the no-argument constructor, and copy replaces only the values that
    // were read.
    val _result = TapAndZipBeforeActivationContentModel()
    return _result.copy(
        cardSmallTitle = _cardSmallTitle ?: _result.cardSmallTitle,
        cardLargeTitle = _cardLargeTitle ?: _result.cardLargeTitle,
        cardCopy = _cardCopy ?: _result.cardCopy,
        cardButtonLabel = _cardButtonLabel ?: _result.cardButtonLabel,
        cardImageUrl = if (_cardImageUrlSet == 0) _result.cardImageUrl else _cardImageUrl,
        moreInfoItems = _moreInfoItems ?: _result.moreInfoItems
    )
  }
}
