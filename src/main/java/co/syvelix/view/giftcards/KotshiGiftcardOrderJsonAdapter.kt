/*
 * Converts a GiftcardOrder to and from a JSON object with ten string fields. toJson writes every
 * field under a fixed name in a fixed order. fromJson matches names through the options table,
 * whose index order must match the when branches, and builds the order from whatever fields were
 * present. Renaming or adding a field needs the writer, the options list, the branches and the
 * constructor call changed together.
 */
package co.syvelix.view.giftcards

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

 class KotshiGiftcardOrderJsonAdapter() : NamedJsonAdapter<GiftcardOrder>("KotshiJsonAdapter(GiftcardOrder)") {
  override fun toJson(writer: JsonWriter, value: GiftcardOrder?) {
          // A null order is written as a JSON null rather than an object.
          if (value == null) {
            writer.nullValue()
            return
          }
          writer.beginObject()
          writer.name("vendor")
          writer.value(value.vendor)
          writer.name("productId")
          writer.value(value.productId)
          writer.name("chargeId")
          writer.value(value.chargeId)
          writer.name("lastName")
          writer.value(value.lastName)
          writer.name("firstName")
          writer.value(value.firstName)
          writer.name("email")
          writer.value(value.email)
          writer.name("discount")
          writer.value(value.discount)
          writer.name("price")
          writer.value(value.price)
          writer.name("reference")
          writer.value(value.reference)
          writer.name("cardName")
          writer.value(value.cardName)
          writer.endObject()
      }

  override fun fromJson(reader: JsonReader): GiftcardOrder? {
          // A JSON null at this position produces a null order.
          if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
          }
          // Each field starts as null and stays null if it is missing or explicitly null in the
          // input.
          var _arg_vendor: String? = null
          var _arg_productId: String? = null
          var _arg_chargeId: String? = null
          var _arg_lastName: String? = null
          var _arg_firstName: String? = null
          var _arg_email: String? = null
          var _arg_discount: String? = null
          var _arg_price: String? = null
          var _arg_reference: String? = null
          var _arg_cardName: String? = null
          reader.beginObject()
          while (reader.hasNext()) {
            // selectName returns the field's index in options, or -1 for a name that is not
            // listed.
            when (reader.selectName(options)) {
              // A null value is skipped, so the field keeps its null default; numbers are read as
              // their string form, while booleans, objects or arrays make nextString throw.
              0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_vendor = reader.nextString()
              1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_productId = reader.nextString()
              2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_chargeId = reader.nextString()
              3 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_lastName = reader.nextString()
              4 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_firstName = reader.nextString()
              5 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_email = reader.nextString()
              6 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_discount = reader.nextString()
              7 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_price = reader.nextString()
              8 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_reference = reader.nextString()
              9 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue()
                      else _arg_cardName = reader.nextString()
              -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                // For example, {"vendor":"v","extra":1} sets vendor, skips extra and leaves the
                // other nine fields null.
                reader.skipValue()
              }
            }
          }
          reader.endObject()
          // Arguments are positional, so this order must follow the order of GiftcardOrder's
          // constructor parameters.
          return GiftcardOrder(_arg_vendor, _arg_productId, _arg_chargeId, _arg_lastName, _arg_firstName, _arg_email, _arg_discount, _arg_price, _arg_reference, _arg_cardName)
      }

  private companion object {
          /**
           * The names are prepared once and shared; their order defines the indexes 0 to 9 used in
           * fromJson.
           */
          @JvmStatic
          private val options: JsonReader.Options = JsonReader.Options.of(
              "vendor", "productId", "chargeId", "lastName", "firstName", "email", "discount", "price", "reference", "cardName"
          )
      }
}
