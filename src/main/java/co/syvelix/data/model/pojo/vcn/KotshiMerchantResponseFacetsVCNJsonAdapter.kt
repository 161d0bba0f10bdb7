/*
 * Maps MerchantResponseFacetsVCN to and from a JSON object of four boolean flags; it uses no
 * nested adapters, so it needs no Moshi instance. All four flags are required. Reading notes which
 * flags held a non-null boolean and gathers every missing name into one builder. It then throws a
 * single NullPointerException naming them all, so callers see every gap at once instead of only
 * the first.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * @see MerchantResponseFacetsVCN
 */
class KotshiMerchantResponseFacetsVCNJsonAdapter :
    NamedJsonAdapter<MerchantResponseFacetsVCN>("KotshiJsonAdapter(MerchantResponseFacetsVCN)") {
  companion object {
    /**
     * selectName returns a position in this list, and the branches 0 to 3 below depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "general",
        "unsupported",
        "bundledOrder",
        "blocked"
    )
  }

  override fun toJson(writer: JsonWriter, value: MerchantResponseFacetsVCN?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("general")
    // JSON keys differ from property names; for example, isGeneralError is written as "general",
    // and the options list holds the JSON names.
    writer.value(value.isGeneralError)
    writer.name("unsupported")
    writer.value(value.isUnsupportedError)
    writer.name("bundledOrder")
    writer.value(value.isBundledOrderError)
    writer.name("blocked")
    writer.value(value.isBlockedError)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): MerchantResponseFacetsVCN? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var isGeneralError: Boolean = false
    var isGeneralErrorDefined: Boolean = false
    var isUnsupportedError: Boolean = false
    var isUnsupportedErrorDefined: Boolean = false
    var isBundledOrderError: Boolean = false
    var isBundledOrderErrorDefined: Boolean = false
    var isBlockedError: Boolean = false
    var isBlockedErrorDefined: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null counts the same as an absent key and leaves the Defined flag false.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // A string or number here makes nextBoolean throw rather than being coerced.
            isGeneralError = reader.nextBoolean()
            isGeneralErrorDefined = true
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            isUnsupportedError = reader.nextBoolean()
            isUnsupportedErrorDefined = true
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            isBundledOrderError = reader.nextBoolean()
            isBundledOrderErrorDefined = true
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            isBlockedError = reader.nextBoolean()
            isBlockedErrorDefined = true
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Collect every missing property before failing.
    var errorBuilder: StringBuilder? = null
    // For example, {"general": true, "blocked": null} arrives here with only isGeneralErrorDefined
    // set. The message then names isUnsupportedError, isBundledOrderError and isBlockedError.
    if (!isGeneralErrorDefined) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "isGeneralError")
    }
    if (!isUnsupportedErrorDefined) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "isUnsupportedError")
    }
    if (!isBundledOrderErrorDefined) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "isBundledOrderError")
    }
    if (!isBlockedErrorDefined) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "isBlockedError")
    }
    if (errorBuilder != null) {
      throw NullPointerException(errorBuilder.toString())
    }
    return MerchantResponseFacetsVCN(
        isGeneralError = isGeneralError,
        isUnsupportedError = isUnsupportedError,
        isBundledOrderError = isBundledOrderError,
        isBlockedError = isBlockedError
    )
  }
}
