/*
 * Converts a MerchantSearchItem to and from JSON with Moshi, mapping each snake_case key to a
 * property. toJson writes the twelve keys in a fixed order and hands the lists and type to
 * adapters taken from the Moshi instance at construction. fromJson reads keys in any order into
 * local variables, matching them through NAMES_OPTIONS. It then checks that name, url and score
 * were all seen before it builds the item.
 */
package co.syvelix.data.service

import se.ansman.kotshi.KotshiUtils

public class KotshiMerchantSearchItemJsonAdapter(moshi: com.squareup.moshi.Moshi) : se.ansman.kotshi.NamedJsonAdapter<co.syvelix.data.service.MerchantSearchItem>("KotshiJsonAdapter(MerchantSearchItem)"){
  /**
   * One adapter serves all four image-list properties in both directions.
   */
  private val stringListAdapter: com.squareup.moshi.JsonAdapter<List<String>> = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java, String::class.java))
  private val merchantTypeAdapter: com.squareup.moshi.JsonAdapter<co.syvelix.data.service.MerchantType> = moshi.adapter(co.syvelix.data.service.MerchantType::class.java)

  /**
   * A null item is written as a JSON null rather than as an empty object.
   */
  override fun toJson(writer: com.squareup.moshi.JsonWriter, value: co.syvelix.data.service.MerchantSearchItem?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("complete_images")
    stringListAdapter.toJson(writer, value.completeImages)
    writer.name("images")
    stringListAdapter.toJson(writer, value.images)
    writer.name("logo_images")
    stringListAdapter.toJson(writer, value.logoImages)
    writer.name("profile_images")
    stringListAdapter.toJson(writer, value.profileImages)
    writer.name("name")
    writer.value(value.name)
    writer.name("has_images")
    writer.value(value.hasImages)
    writer.name("sales_channel")
    writer.value(value.salesChannel)
    writer.name("id")
    writer.value(value.id)
    writer.name("type")
    merchantTypeAdapter.toJson(writer, value.type)
    writer.name("url")
    writer.value(value.url)
    writer.name("marketing_weight")
    writer.value(value.marketingWeight)
    writer.name("score")
    writer.value(value.score)
    writer.endObject()
  }

  override fun fromJson(reader: com.squareup.moshi.JsonReader): co.syvelix.data.service.MerchantSearchItem? {
    // A JSON null in place of the object yields null without reading any further.
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) return reader.nextNull<co.syvelix.data.service.MerchantSearchItem>()

    // Each property starts as null, so a key that is absent from the input leaves its property
    // null in the result.
    var completeImages: List<String>? = null
    var images: List<String>? = null
    var logoImages: List<String>? = null
    var profileImages: List<String>? = null
    var name: String? = null
    var hasImages: Int? = null
    var salesChannel: Int? = null
    var id: String? = null
    var type: co.syvelix.data.service.MerchantType? = null
    var url: String? = null
    var marketingWeight: Int? = null
    // score is a non-null Double, so 0.0 cannot mark it as missing; this flag records whether a
    // non-null score was read.
    var scoreIsDefined: kotlin.Boolean = false
    var score: Double = 0.0
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in NAMES_OPTIONS, or -1, so these branch numbers must
      // follow that list's order.
      when (reader.selectName(NAMES_OPTIONS)) {
        0 -> completeImages = stringListAdapter.fromJson(reader)
        1 -> images = stringListAdapter.fromJson(reader)
        2 -> logoImages = stringListAdapter.fromJson(reader)
        3 -> profileImages = stringListAdapter.fromJson(reader)
        4 -> {
          // An explicit null is consumed and leaves the variable unset, so a null name is reported
          // as missing below.
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            name = reader.nextString()
          }
        }
        5 -> {
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // nextInt fails on a non-integer number such as 1.5, which aborts the whole parse.
            hasImages = reader.nextInt()
          }
        }
        6 -> {
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            salesChannel = reader.nextInt()
          }
        }
        7 -> {
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            id = reader.nextString()
          }
        }
        8 -> type = merchantTypeAdapter.fromJson(reader)
        9 -> {
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            url = reader.nextString()
          }
        }
        10 -> {
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            marketingWeight = reader.nextInt()
          }
        }
        11 -> {
          if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            score = reader.nextDouble()
            scoreIsDefined = true
          }
        }
        -1 -> {
          // Unknown keys are dropped. Both the name and its value must be consumed so the reader
          // stays aligned on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required names are gathered into one message, so input that lacks both name and
    // score throws a single NullPointerException naming both.
    var tempBuffer: java.lang.StringBuilder? = null
    if (name == null) {
      tempBuffer = KotshiUtils.appendNullableError(tempBuffer, "name")
    }
    if (url == null) {
      tempBuffer = KotshiUtils.appendNullableError(tempBuffer, "url")
    }
    if (!scoreIsDefined) {
      tempBuffer = KotshiUtils.appendNullableError(tempBuffer, "score")
    }
    tempBuffer?.let {  throw kotlin.NullPointerException(it.toString()) }
    // By this point name and url are known to be non-null; the elvis throws only satisfy their
    // non-null types.
    return co.syvelix.data.service.MerchantSearchItem(name = name ?: throw kotlin.NullPointerException(), url = url ?: throw kotlin.NullPointerException(), score = score, completeImages = completeImages, images = images, logoImages = logoImages, profileImages = profileImages, hasImages = hasImages, salesChannel = salesChannel, id = id, type = type, marketingWeight = marketingWeight)
  }

  private companion object {
    /**
     * Keys are listed once, in index order, for selectName. Adding a property means appending its
     * key here and adding a matching branch above.
     */
    private val NAMES_OPTIONS: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("complete_images", "images", "logo_images", "profile_images", "name", "has_images", "sales_channel", "id", "type", "url", "marketing_weight", "score")
  }
}
