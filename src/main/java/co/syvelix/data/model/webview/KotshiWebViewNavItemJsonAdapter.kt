/*
 * Converts WebViewNavItem to and from JSON, where the JSON key "name" carries the item's type. The
 * type and product fields go through adapters taken from the Moshi instance passed to the
 * constructor, while url and needAuthentication are read and written directly. Only type and url
 * are required. needAuthentication and product are applied afterwards via copy, so absent keys
 * keep the defaults WebViewNavItem declares.
 */
package co.syvelix.data.model.webview

import co.syvelix.data.model.service.ProductType

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.appendNullableError

class KotshiWebViewNavItemJsonAdapter(moshi: Moshi): NamedJsonAdapter<WebViewNavItem>("KotshiJsonAdapter(WebViewNavItem)") {
    /**
     * Both adapters are resolved once at construction and reused on every call.
     */
    private val webViewNavItemTypeAdapter: JsonAdapter<WebViewNavItemType> = moshi.adapter<WebViewNavItemType>(WebViewNavItemType::class.javaObjectType)

    private val productTypeAdapter: JsonAdapter<ProductType> = moshi.adapter<ProductType>(ProductType::class.javaObjectType)

    override fun toJson(writer: JsonWriter, value: WebViewNavItem?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("name")
        // type is written under "name", matching index 0 of OPTIONS so that the output reads back.
        webViewNavItemTypeAdapter.toJson(writer, value.type)
        writer.name("url")
        writer.value(value.url)
        writer.name("needAuthentication")
        writer.value(value.needAuthentication)
        writer.name("product")
        productTypeAdapter.toJson(writer, value.product)
        writer.endObject()
    }


    override fun fromJson(reader: JsonReader): WebViewNavItem? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var type: WebViewNavItemType? = null
        var url: String? = null
        var needAuthentication: Boolean? = null
        var product: ProductType? = null
        // These flags tell a key that was present apart from one that was absent, which matters
        // because product may be null.
        var needAuthentication_isSet = false
        var product_isSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    // The type adapter decides how a JSON null or an unrecognised value is
                    // handled; if it returns null, type is reported as missing below.
                    type = webViewNavItemTypeAdapter.fromJson(reader)
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        url = reader.nextString()
                    }
                }
                2 -> {
                    // A JSON null for needAuthentication is skipped without setting the flag, so
                    // the declared default is kept.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        needAuthentication = reader.nextBoolean()
                        needAuthentication_isSet = true
                    }
                }
                3 -> {
                    product = productTypeAdapter.fromJson(reader)
                    // Unlike needAuthentication, this flag is set even when the adapter returns
                    // null, so an explicit "product": null replaces the default with null.
                    product_isSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var _missingProperties: StringBuilder? = null
        if (type == null) {
            _missingProperties = _missingProperties.appendNullableError("type")
        }
        if (url == null) {
            _missingProperties = _missingProperties.appendNullableError("url")
        }
        if (_missingProperties != null) {
            throw NullPointerException(_missingProperties.toString())
        }
        // Built from the required fields only, so the constructor supplies the defaults. For
        // example, {"name":…,"url":"u"} returns a copy equal to this instance, while adding
        // "needAuthentication":true returns a copy with true.
        val _result = WebViewNavItem(type = type!!, url = url!!)
        val __needAuthentication = if (needAuthentication_isSet) needAuthentication!! else _result.needAuthentication
        val __product = if (product_isSet) product else _result.product
        return _result.copy(needAuthentication = __needAuthentication, product = __product)
    }

    private companion object {
        val OPTIONS: JsonReader.Options = JsonReader.Options.of("name", "url", "needAuthentication", "product")
    }
}
