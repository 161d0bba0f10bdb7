/*
 * Converts RewardBalance to and from a JSON object with numeric balance, collectable,
 * minimumCollection and progress, and string currency and title. Primitive locals cannot hold
 * null, so fromJson pairs each of them with a Set flag to tell a missing key apart from a real
 * zero. The strings use null for that instead. Five fields are required and are reported together
 * in one NullPointerException, and progress is the only optional one.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiRewardBalanceJsonAdapter : NamedJsonAdapter<RewardBalance>("KotshiJsonAdapter(RewardBalance)") {
  override fun toJson(
    writer: JsonWriter,
    value: RewardBalance?
  ) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("balance")
    writer.value(value.balance)
    writer.name("collectable")
    writer.value(value.collectable)
    writer.name("currency")
    writer.value(value.currency)
    writer.name("minimumCollection")
    writer.value(value.minimumCollection)
    writer.name("title")
    writer.value(value.title)
    writer.name("progress")
    // The property _progress is written under the key progress; when it is null, the output holds
    // an explicit JSON null.
    writer.value(value._progress)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): RewardBalance? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // The zero defaults only fill the locals; a field that is never set trips its flag check, so a
    // default never reaches the result.
    var balance: Double = 0.0
    var balanceSet: Boolean = false
    var collectable: Int = 0
    var collectableSet: Boolean = false
    var currency: String? = null
    var minimumCollection: Int = 0
    var minimumCollectionSet: Boolean = false
    var title: String? = null
    var _progress: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(KotshiRewardBalanceJsonAdapter.options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()          
          } else {
            balance = reader.nextDouble()
            // The flag is set only after a successful read, so {"balance":null} counts as missing,
            // just like an absent key.
            balanceSet = true
          }
        }
        1 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()          
          } else {
            // nextInt throws rather than rounding when the number cannot be held exactly as an
            // Int, such as 2.5.
            collectable = reader.nextInt()
            collectableSet = true
          }
        }
        2 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          currency = reader.nextString()
        }
        3 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()          
          } else {
            minimumCollection = reader.nextInt()
            minimumCollectionSet = true
          }
        }
        4 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          title = reader.nextString()
        }
        5 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()          
        } else {
          // _progress has no flag or check, so a missing or null progress simply gives a null
          // _progress.
          _progress = reader.nextDouble()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        else -> {

        }
      }
    }
    reader.endObject()
    var errorBuilder : StringBuilder? = null
    // Example: {"balance":0,"currency":"EUR"} passes balance with 0.0 and currency, then collects
    // collectable, minimumCollection and title into one message.
    if (!balanceSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "balance")
    }
    if (!collectableSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "collectable")
    }
    if (currency == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "currency")
    }
    if (!minimumCollectionSet) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "minimumCollection")
    }
    if (title == null) {
      errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "title")
    }
    // This throw comes before the !! on currency and title, so those !! cannot fail.
    errorBuilder?.let { throw NullPointerException(it.toString()) }
    return RewardBalance(
        balance = balance,
        collectable = collectable,
        currency = currency!!,
        minimumCollection = minimumCollection,
        title = title!!,
        _progress = _progress
     )
  }

  private companion object {
    /**
     * The order of the keys gives the indices 0 to 5 used in the when branches above.
     */
    @JvmStatic
    private val options: JsonReader.Options = JsonReader.Options.of(
        "balance",
        "collectable",
        "currency",
        "minimumCollection",
        "title",
        "progress"
    )
  }
}
