/*
 * Converts a WebView request URL to text and OkHttp headers to a map holding one value per name.
 */
@file:JvmName("WebviewExtKt")

package co.syvelix.util

import android.webkit.WebResourceRequest

import okhttp3.Headers

val WebResourceRequest.urlString: String get() = this.url.toString()

fun Headers.toMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    names().forEach { name: String ->
        get(name)?.also{ value: String ->
            map[name] = value
        }
    }
    return map
}
