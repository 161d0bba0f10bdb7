/*
 * Adapts Hawk's Parser to the shared moshi instance, turning stored JSON back into an object of a
 * runtime Type and objects into JSON. Errors never propagate: reads give null and writes give an
 * empty string.
 */
package co.syvelix.di

import co.syvelix.util.logNonFatalException
import com.orhanobut.hawk.Parser
import java.lang.reflect.Type

object GenericJsonParser : Parser {
    // Deserializes json into instance of T
    @Suppress("UNCHECKED_CAST")
    override fun <T> fromJson(content: String?, type: Type?): T {
        if (content != null && content.isNotEmpty() && type != null) {
            try {
                return moshi.adapter<T>(type).fromJson(content) as T
            } catch (t: Exception) {
                // Parse failures are logged as non-fatal and fall through to the null result.
                logNonFatalException(t)
            }
        }
        return null as T
    }

    // Serializes any object to json string
    override fun toJson(body: Any?): String {
        if (body != null) {
            moshi.adapter(body.javaClass).toJson(body)?.let {
                return it
            }
        }
        return ""
    }
}
