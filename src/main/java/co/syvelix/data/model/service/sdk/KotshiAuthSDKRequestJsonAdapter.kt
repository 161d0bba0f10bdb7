/*
 * Converts AuthSDKRequest to and from JSON with Moshi's streaming reader and writer, using the
 * property names unchanged as JSON keys. toJson writes all six strings in declaration order.
 * fromJson reads the keys it knows into nullable locals, matched by their position in the shared
 * options table, and skips any other key. After the object closes, every missing required field is
 * reported in one NullPointerException, and grantType falls back to the data class default when it
 * is absent.
 */
package co.syvelix.data.model.service.sdk

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

/** JsonAdapter for [AuthSDKRequest].  */
@Suppress("DEPRECATION", "ClassName", "REDUNDANT_PROJECTION", "RedundantExplicitType",
    "LocalVariableName", "RedundantVisibilityModifier", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class KotshiAuthSDKRequestJsonAdapter : NamedJsonAdapter<AuthSDKRequest>("KotshiJsonAdapter(AuthSDKRequest)"
    ) {
  override fun toJson(writer: JsonWriter, value: AuthSDKRequest?) {
    // A null value is written as JSON null rather than as an empty object.
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("grantType")
    writer.value(value.grantType)

    writer.name("clientSecret")
    writer.value(value.clientSecret)

    writer.name("clientId")
    writer.value(value.clientId)

    writer.name("appClientId")
    writer.value(value.appClientId)

    writer.name("appClientSecret")
    writer.value(value.appClientSecret)

    writer.name("scope")
    writer.value(value.scope)

    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AuthSDKRequest? {
    // A JSON null yields null instead of an instance.
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // Each local stays null until its key appears with a non-null value, so an absent key and an
    // explicit null are treated the same.
    var grantType_value: String? = null
    var clientSecret_value: String? = null
    var clientId_value: String? = null
    var appClientId_value: String? = null
    var appClientSecret_value: String? = null
    var scope_value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other name, so these branch
      // numbers must follow that table's order.
      when(reader.selectName(options)) {
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          grantType_value = reader.nextString()
        }

        1 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          clientSecret_value = reader.nextString()
        }

        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          clientId_value = reader.nextString()
        }

        3 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          appClientId_value = reader.nextString()
        }

        4 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          appClientSecret_value = reader.nextString()
        }

        5 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          scope_value = reader.nextString()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every missing required name is collected before failing, so one error lists them all; for
    // example, if clientId and scope are both absent, both appear in the message.
    var result: AuthSDKRequest? = null
    var builder: StringBuilder? = null
    if (clientSecret_value == null) {
      builder = KotshiUtils.appendNullableError(builder, "clientSecret")
    }
    if (clientId_value == null) {
      builder = KotshiUtils.appendNullableError(builder, "clientId")
    }
    if (appClientId_value == null) {
      builder = KotshiUtils.appendNullableError(builder, "appClientId")
    }
    if (appClientSecret_value == null) {
      builder = KotshiUtils.appendNullableError(builder, "appClientSecret")
    }
    if (scope_value == null) {
      builder = KotshiUtils.appendNullableError(builder, "scope")
    }
    
    if (builder != null) {
      throw NullPointerException(builder.toString())
    }
    // These repeat the check above so that the locals smart-cast to non-null String.
    if (clientSecret_value == null) throw NullPointerException()
    if (clientId_value == null) throw NullPointerException()
    if (appClientId_value == null) throw NullPointerException()
    if (appClientSecret_value == null) throw NullPointerException()
    if (scope_value == null) throw NullPointerException()
    // grantType is left out so the constructor default applies first, and a parsed value replaces
    // it just below.
    result = AuthSDKRequest(clientSecret = clientSecret_value,clientId = clientId_value,appClientId = appClientId_value,appClientSecret = appClientSecret_value,scope = scope_value)
    return result.copy(
        grantType = grantType_value ?: result.grantType
    )
  }

  private companion object {
    /**
     * The order of keys here fixes the indices used in fromJson's branches, so reordering one
     * requires reordering the other.
     */
    private val options = JsonReader.Options.of("grantType",
        "clientSecret",
        "clientId",
        "appClientId",
        "appClientSecret",
        "scope")
  }
}
