package co.syvelix.util

import android.content.Context
import android.util.Log
import co.syvelix.ZipApp
import co.syvelix.di.GenericJsonParser
import com.orhanobut.hawk.Parser
import com.squareup.moshi.JsonReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

fun JsonReader.skipNameAndValue() {
    skipName()
    skipValue()
}

fun JsonReader.doWhenFoundOptions(options: Array<String>, block: (index: Int) -> Unit) {
    doWhenFoundOptions(JsonReader.Options.of(*options), block)
}

/**
 * Walks one value. For an object, calls block with the option index of each matching name and
 * skips every other name; for an array, recurses into each element; any other value is skipped.
 * The block must consume the matched value, because the loop moves straight on to the next name.
 */
fun JsonReader.doWhenFoundOptions(options: JsonReader.Options, block: (index: Int) -> Unit) {
    when (peek()) {
        JsonReader.Token.BEGIN_OBJECT -> {
            beginObject()
            while (hasNext()) {
                val at = selectName(options)
                if (at != -1) {
                    block(at)
                } else {
                    skipNameAndValue()
                }
            }
            endObject()
        }
        JsonReader.Token.BEGIN_ARRAY -> {
            beginArray()
            while (hasNext()) {
                doWhenFoundOptions(options, block)
            }
            endArray()
        }
        else -> skipValue()
    }
}

/**
 * Run the passed [block] at the [targetName] name in the Json object.
 * If the [targetName] was not a name in the object, then the [block] will not be run, and this function will return null.
 * If an exception is thrown, it will be logged, and this function will return the value produced so far, or null.
 */
fun <T> JsonReader.runAtName(targetName: String, block: (JsonReader) -> T): T? {
    // Stays null if the name never appears; if the name repeats, the last block result wins.
    var resultantValue: T? = null
    try {
        this.beginObject()
        while (this.hasNext()) {
            val name = this.nextName()
            if (name == targetName) {
                resultantValue = block.invoke(this)
            } else {
                this.skipValue()
            }
        }
        this.endObject()
    } catch (e: Exception) {
        Log.e("JsonReader", "exception thrown in JsonReader.runAtName, target was \"$targetName\": ", e)
    }
    return resultantValue
}

inline fun <reified T : Any> deserializeJsonStream(inputStream: InputStream): T {
    val serializer: Parser = GenericJsonParser
    // Closing the reader also closes the passed stream.
    return InputStreamReader(inputStream, Charsets.UTF_8).use {
        val json = it.readText()
        serializer.fromJson(json, T::class.java)
    }
}

fun Any.serializeTo(fileName: String) {
    // MODE_PRIVATE replaces any existing file of that name in app-private storage.
    OutputStreamWriter(ZipApp.context.openFileOutput(fileName, Context.MODE_PRIVATE), Charsets.UTF_8).use {
        val json = GenericJsonParser.toJson(this)
        it.write(json)
    }
}
