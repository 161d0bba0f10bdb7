/*
 * Converts a GiftcardStatusResponse to and from a JSON object. The constructor gets the zipStatus
 * and gifting adapters from the given Moshi, and the other fields are read and written directly.
 * toJson writes every property under a fixed key in a fixed order. fromJson matches keys against
 * the shared options table and records which required fields arrived. It then reports every
 * missing one in a single exception before it builds the result.
 */
package co.syvelix.view.giftcards.data

import co.syvelix.view.giftcards.data.GiftcardStatusResponse.GiftCardStatus
import co.syvelix.view.giftcards.data.GiftcardStatusResponse.GiftingOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/**
 * JsonAdapter for [GiftcardStatusResponse].
 */
class KotshiGiftcardStatusResponseJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<GiftcardStatusResponse>("KotshiJsonAdapter(GiftcardStatusResponse)") {
  /**
   * Resolved once per adapter instance and used by both toJson and fromJson for the zipStatus
   * field.
   */
  private val giftcardStatusResponseGiftCardStatusAdapter: JsonAdapter<GiftCardStatus> =
      moshi.adapter(GiftCardStatus::class.java)

  private val giftcardStatusResponseGiftingOptionAdapter: JsonAdapter<GiftingOption> =
      moshi.adapter(GiftingOption::class.java)

  /**
   * A null response becomes a JSON null; otherwise the keys are emitted in the same order as the
   * options table.
   */
  override fun toJson(writer: JsonWriter, value_: GiftcardStatusResponse?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("ID")
    writer.value(value_.ID)
    writer.name("price")
    writer.value(value_.price)
    writer.name("image")
    writer.value(value_.image)
    writer.name("vendor")
    writer.value(value_.vendor)
    writer.name("cardName")
    writer.value(value_.cardName)
    writer.name("zipStatus")
    // zipStatus and gifting go through their own adapters, so their JSON shape is whatever those
    // adapters produce.
    giftcardStatusResponseGiftCardStatusAdapter.toJson(writer, value_.zipStatus)
    writer.name("gifting")
    giftcardStatusResponseGiftingOptionAdapter.toJson(writer, value_.gifting)
    writer.name("link")
    writer.value(value_.link)
    writer.name("delegateLink")
    writer.value(value_.delegateLink)
    writer.name("vendorOrderReference")
    writer.value(value_.vendorOrderReference)
    writer.name("zipOrderReference")
    writer.value(value_.zipOrderReference)
    writer.name("vendorStatus")
    writer.value(value_.vendorStatus)
    writer.name("discount")
    writer.value(value_.discount)
    writer.name("retryCounter")
    writer.value(value_.retryCounter)
    writer.name("chargeId")
    writer.value(value_.chargeId)
    writer.name("email")
    writer.value(value_.email)
    writer.endObject()
  }

  /**
   * A leading JSON null is consumed and returned as null instead of being treated as an object
   * with missing fields.
   */
  override fun fromJson(reader: JsonReader): GiftcardStatusResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<GiftcardStatusResponse>()
    }
    // Each required field pairs its value with an isSet flag. price, discount and retryCounter are
    // primitives that start at 0, so the value alone cannot show absence. For example, "discount":
    // 0 sets discount_isSet, while a missing discount leaves it false even though discount_ is 0.0
    // either way.
    var iD_: String? = null
    var iD_isSet = false
    var price_: Double = 0.0
    var price_isSet = false
    var image_: String? = null
    var image_isSet = false
    var vendor_: String? = null
    var vendor_isSet = false
    var cardName_: String? = null
    var cardName_isSet = false
    // zipStatus_ has no flag because it is checked by nullness later. gifting_, link_ and
    // delegateLink_ are optional and are never checked.
    var zipStatus_: GiftCardStatus? = null
    var gifting_: GiftingOption? = null
    var link_: String? = null
    var delegateLink_: String? = null
    var vendorOrderReference_: String? = null
    var vendorOrderReference_isSet = false
    var zipOrderReference_: String? = null
    var zipOrderReference_isSet = false
    var vendorStatus_: String? = null
    var vendorStatus_isSet = false
    var discount_: Double = 0.0
    var discount_isSet = false
    var retryCounter_: Int = 0
    var retryCounter_isSet = false
    var chargeId_: String? = null
    var chargeId_isSet = false
    var email_: String? = null
    var email_isSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, or -1 if it is not listed. The branch
      // numbers below must follow the order of the strings in options. If the two get out of step,
      // values land in the wrong fields.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is skipped and leaves the flag false, so "ID": null is reported the
          // same way as a missing ID. If a key repeats, the last non-null occurrence wins.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            iD_ = reader.nextString()
            iD_isSet = true
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            price_ = reader.nextDouble()
            price_isSet = true
          }
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            image_ = reader.nextString()
            image_isSet = true
          }
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            vendor_ = reader.nextString()
            vendor_isSet = true
          }
        }
        4 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            cardName_ = reader.nextString()
            cardName_isSet = true
          }
        }
        // The nested adapter reads the whole value, including a null. A null result leaves
        // zipStatus_ null, and the check after the loop turns that into an error.
        5 -> {
          zipStatus_ = giftcardStatusResponseGiftCardStatusAdapter.fromJson(reader)
        }
        6 -> {
          gifting_ = giftcardStatusResponseGiftingOptionAdapter.fromJson(reader)
        }
        7 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // This branch has no flag because link is optional: absent or null both give a null
            // link.
            link_ = reader.nextString()
          }
        }
        8 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            delegateLink_ = reader.nextString()
          }
        }
        9 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            vendorOrderReference_ = reader.nextString()
            vendorOrderReference_isSet = true
          }
        }
        10 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            zipOrderReference_ = reader.nextString()
            zipOrderReference_isSet = true
          }
        }
        11 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            vendorStatus_ = reader.nextString()
            vendorStatus_isSet = true
          }
        }
        12 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            discount_ = reader.nextDouble()
            discount_isSet = true
          }
        }
        13 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            retryCounter_ = reader.nextInt()
            retryCounter_isSet = true
          }
        }
        14 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            chargeId_ = reader.nextString()
            chargeId_isSet = true
          }
        }
        15 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            email_ = reader.nextString()
            email_isSet = true
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown key and its entire value, including any nested object, are skipped, so
          // extra fields in the payload do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // errorBuilder stays null until the first missing required field. Every later miss is
    // appended, so a payload lacking both ID and email produces one exception naming both.
    var errorBuilder: StringBuilder? = null
    if (!iD_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "ID")
    }
    if (!price_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "price")
    }
    if (!image_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "image")
    }
    if (!vendor_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "vendor")
    }
    if (!cardName_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "cardName")
    }
    if (zipStatus_ == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "zipStatus")
    }
    if (!vendorOrderReference_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "vendorOrderReference")
    }
    if (!zipOrderReference_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "zipOrderReference")
    }
    if (!vendorStatus_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "vendorStatus")
    }
    if (!discount_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "discount")
    }
    if (!retryCounter_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "retryCounter")
    }
    if (!chargeId_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "chargeId")
    }
    if (!email_isSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "email")
    }
    if (errorBuilder != null) {
      // The adapter throws instead of returning a partially filled object. No response is built
      // unless all fourteen required fields are present.
      throw NullPointerException(errorBuilder.toString())
    }
    // By this point every required variable has passed a check above, so each !! here succeeds.
    // Argument order must match the GiftcardStatusResponse constructor.
    val result_ = GiftcardStatusResponse(iD_!!, price_, image_!!, vendor_!!, cardName_!!,
        zipStatus_!!, gifting_, link_, delegateLink_, vendorOrderReference_!!,
        zipOrderReference_!!, vendorStatus_!!, discount_, retryCounter_, chargeId_!!, email_!!)
    return result_
  }

  companion object {
    /**
     * This table defines the indices 0 to 15 that the when branches in fromJson depend on. It is
     * shared by all instances.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ID", "price", "image", "vendor",
        "cardName", "zipStatus", "gifting", "link", "delegateLink", "vendorOrderReference",
        "zipOrderReference", "vendorStatus", "discount", "retryCounter", "chargeId", "email")
  }
}
