/*
 * Reads the string canApply as true and any other string as false. It writes true as canApply and
 * false as canNotApply, and writes nothing for null.
 */
package co.syvelix.data.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

object CreditLimitIncreaseBooleanAdapter : JsonAdapter<Boolean>() {

    @CreditLimitIncreaseBoolean
    override fun fromJson(reader: JsonReader): Boolean? {
        return try {
            reader.nextString() == "canApply"
        } catch (e: Exception) {
            // A non-string value makes nextString throw. Skipping it keeps the reader aligned, and
            // false is returned.
            reader.skipValue()
            false
        }
    }

    override fun toJson(writer: JsonWriter, @CreditLimitIncreaseBoolean value: Boolean?) {
        value?.let { writer.value(if (value) "canApply" else "canNotApply") }
    }
}
