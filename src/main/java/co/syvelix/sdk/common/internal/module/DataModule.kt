/*
 * Converts JSON to objects and back through the Moshi the implementer supplies.
 */
package co.syvelix.sdk.common.internal.module

import com.squareup.moshi.Moshi
import java.lang.reflect.Type

interface DataModule {
    val moshi: Moshi

    fun <T> fromJson(content: String?, type: Type?): T? {
        // Null or empty content, or a null type, returns null without calling Moshi.
        return if (content != null && content.isNotEmpty() && type != null) {
            moshi.adapter<T>(type).fromJson(content)
        } else null
    }

    /**
     * The adapter is chosen from the body's runtime class. A null body gives "".
     */
    fun toJson(body: Any?): String = body?.let { moshi.adapter(it.javaClass).toJson(it) }.orEmpty()
}
