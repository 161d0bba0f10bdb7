package co.syvelix.sdk.common.internal.preferences

import android.content.Context

/**
 * Creates the store for secrets: values are AES-GCM encrypted with a key wrapped by the Android
 * Key Store before they are written.
 */
internal class ZipEncryptedSharedPreferences {

    fun create(context: Context): ZipSharedPreferencesLollipop = ZipSharedPreferencesLollipop(context)
}
