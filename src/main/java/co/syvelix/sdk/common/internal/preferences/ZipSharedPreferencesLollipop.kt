/*
 * Keeps string values in a private SharedPreferences file, passing each through
 * ZipKeyStoreHelper's AES-GCM encryption on write and decryption on read.
 */
package co.syvelix.sdk.common.internal.preferences

import android.content.Context

import co.syvelix.sdk.common.internal.security.ZipKeyStoreHelper

private const val FILE_NAME = "co.syvelix.sdk_secure_prefs"

internal class ZipSharedPreferencesLollipop(context: Context) {

    private val keyStore = ZipKeyStoreHelper(context)

    private val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String?) {
        // A null value is stored as null, with no encryption.
        val editor = sharedPreferences.edit().putString(key, value?.let { keyStore.aesGcmEncrypt(it) })
        editor.apply()
    }

    fun getString(key: String, defValue: String?): String? {
        val v = sharedPreferences.getString(key, null) ?: return defValue
        // Returns null rather than defValue when no wrapped AES key has been stored yet.
        return keyStore.aesGcmDecrypt(v)
    }

    fun clear() {
        sharedPreferences.edit().clear().commit()
    }
}
