package co.syvelix.sdk.common.internal.preferences

import android.content.Context

import com.chibatching.kotpref.KotprefModel

/**
 * Kotpref model bound to the given context, so the SDK needs no Kotpref.init from the host app.
 * Each subclass names its own preferences file through prefName.
 */
abstract class ZipPrefModel(context: Context) : KotprefModel(context) {

    abstract val prefName: String

    override val kotprefName: String
        get() = prefName
}
