/*
 * String helpers for URL parsing and encoding, host checks against the app's two domain strings,
 * deep link prefix stripping and simple text formatting.
 */
@file:JvmName("StringExtKt")

package co.syvelix.util

import java.util.Locale
import android.webkit.URLUtil

import androidx.core.text.HtmlCompat

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.sdk.core.internal.helper.ext.toLowerCaseDefaultLocale

import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

val String.domainName: String get() {
    try {
        val domainUrl = URL(this).host
        return domainUrl.replace("www.", "")
    } catch (e: Exception) {
        return this
    }
}

val String.urlEncoded: String
    get() = URLEncoder.encode(this, "utf-8")

val String.urlDecoded: String
    get() = URLDecoder.decode(this, "utf-8")

/**
 * Matches the exact domain or a subdomain of either one. The dot prefix makes "pay.a.com" match
 * "a.com" but not "xa.com".
 */
fun String.isZipHost(): Boolean = ZipApp.context.getString(R.string.zip_domain).let { this == it || endsWith(".$it") }
        || ZipApp.context.getString(R.string.zipmoney_domain).let { this == it || endsWith(".$it") }

/**
 * Input that is not an http or https URL is checked as an empty host.
 */
fun String.isZipUrl(): Boolean = (if (URLUtil.isNetworkUrl(this)) this.domainName else "")
        .isZipHost()

fun String.isTelUrl(): Boolean {
    return toLowerCaseDefaultLocale().startsWith("tel:")
}

fun String.santizeHtml(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

/**
 * Strips only the first listed prefix that the string starts with.
 */
fun String.withoutDeeplinkPrefix(): String {
    val deepLinkPrefixes = arrayOf(
        ZipApp.context.getString(R.string.deep_link_app_scheme),
        ZipApp.context.getString(R.string.deep_link_app_scheme_secondary)
    ).toList()

    deepLinkPrefixes.forEach { prefix ->
        if (startsWith(prefix)) {
            return replaceFirst(prefix, "")
        }
    }
    return this
}

fun String.toLowercaseCapitalized(): String = lowercase(Locale.getDefault()).capitalize()

fun resolvePluralisedString(count: Int, single: String, plural: String): String {
    return if (count == 1) single else plural
}
