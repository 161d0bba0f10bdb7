/*
 * Maps MerchantDetails to and from a JSON object with fifteen keys. Writing uses a fixed key
 * order, and reading accepts keys in any order. Scalars are read inline, while string lists and
 * offer lists go through two list adapters built from the injected Moshi. Reading records, per
 * field, whether a value arrived, then builds the result in two steps. A constructor call sets the
 * fields that simply stay null when absent, and a copy fills the rest from a fresh MerchantDetails
 * when the JSON did not supply them.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import se.ansman.kotshi.NamedJsonAdapter

/**
 * @see MerchantDetails
 */
class KotshiMerchantDetailsJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<MerchantDetails>("KotshiJsonAdapter(MerchantDetails)") {
  companion object {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "images",
        "profile_images",
        "logo_images",
        "marketing_weight",
        "url",
        "online",
        "instore",
        "unavailable",
        "tags",
        "type",
        "score",
        "url_key",
        "offers"
    )
  }

  /**
   * One adapter serves images, profile_images, logo_images and tags.
   */
  private val stringListAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java))

  private val dealListAdapter: JsonAdapter<List<Deal>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Deal::class.java))

  /**
   * Whether null values appear in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: MerchantDetails?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id")
    writer.value(value.id)
    writer.name("name")
    writer.value(value.name)
    writer.name("images")
    stringListAdapter.toJson(writer, value.images)
    writer.name("profile_images")
    stringListAdapter.toJson(writer, value.profileImages)
    writer.name("logo_images")
    stringListAdapter.toJson(writer, value.logoImages)
    writer.name("marketing_weight")
    writer.value(value.marketingWeight)
    writer.name("url")
    writer.value(value.url)
    writer.name("online")
    writer.value(value.online)
    writer.name("instore")
    writer.value(value.instore)
    writer.name("unavailable")
    writer.value(value.unavailable)
    writer.name("tags")
    stringListAdapter.toJson(writer, value.tags)
    writer.name("type")
    writer.value(value.type)
    writer.name("score")
    writer.value(value.score)
    writer.name("url_key")
    writer.value(value.urlKey)
    writer.name("offers")
    dealListAdapter.toJson(writer, value.offers)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): MerchantDetails? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // The Defined flags tell "key present" apart from "key absent". For id, name and url an
    // explicit JSON null still sets the flag, so the result keeps null instead of the default.
    var id: String? = null
    var idDefined: Boolean = false
    var name: String? = null
    var nameDefined: Boolean = false
    var images: List<String>? = null
    var profileImages: List<String>? = null
    var logoImages: List<String>? = null
    var marketingWeight: Double? = null
    var url: String? = null
    var urlDefined: Boolean = false
    var online: Boolean? = null
    var instore: Boolean? = null
    var unavailable: Boolean? = null
    var tags: List<String>? = null
    var type: String? = null
    var score: Int = 0
    var scoreDefined: Boolean = false
    var urlKey: String? = null
    var offers: List<Deal>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null token is consumed with skipValue because nextString would throw on it.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            id = reader.nextString()
          }
          idDefined = true
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            name = reader.nextString()
          }
          nameDefined = true
        }
        // A null list comes back from the adapter as null, so below it falls back to the default
        // just like a missing key.
        2 -> images = stringListAdapter.fromJson(reader)
        3 -> profileImages = stringListAdapter.fromJson(reader)
        4 -> logoImages = stringListAdapter.fromJson(reader)
        5 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            marketingWeight = reader.nextDouble()
          }
        }
        6 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            url = reader.nextString()
          }
          urlDefined = true
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            online = reader.nextBoolean()
          }
        }
        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            instore = reader.nextBoolean()
          }
        }
        9 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            unavailable = reader.nextBoolean()
          }
        }
        10 -> tags = stringListAdapter.fromJson(reader)
        11 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            type = reader.nextString()
          }
        }
        12 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // score is a non-null Int, so only a real number sets scoreDefined. For example,
            // "score": null and a missing "score" both give MerchantDetails().score, while
            // "score": 7 gives 7.
            score = reader.nextInt()
            scoreDefined = true
          }
        }
        13 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            urlKey = reader.nextString()
          }
        }
        14 -> offers = dealListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields passed to this constructor keep exactly what was read. A missing "type" therefore
    // ends up null even if the constructor declares another default, because null is passed
    // explicitly.
    return MerchantDetails(
      marketingWeight = marketingWeight,
      online = online,
      instore = instore,
      unavailable = unavailable,
      type = type,
      urlKey = urlKey
    ).copy(
        id = if (idDefined) id else MerchantDetails().id,
        name = if (nameDefined) name else MerchantDetails().name,
        images = images ?: MerchantDetails().images,
        profileImages = profileImages ?: MerchantDetails().profileImages,
        logoImages = logoImages ?: MerchantDetails().logoImages,
        url = if (urlDefined) url else MerchantDetails().url,
        tags = tags ?: MerchantDetails().tags,
        score = if (scoreDefined) score else MerchantDetails().score,
        offers = offers ?: MerchantDetails().offers
    )
  }
}
