/*
 * Keeps a Long in SharedPreferences alongside a Base64 HMAC of it, which is stored under the same
 * key plus "_hash". A read hands the value back only when a freshly computed HMAC matches the
 * saved one, and returns the default otherwise. Writes go through putHashedLong, whether Kotpref
 * batches them via setToEditor or saves them at once via setToPreference, and reads go through
 * getHashedLong.
 */
package co.syvelix.data.preferences

import android.content.SharedPreferences

import co.syvelix.auth.decodeBase64
import co.syvelix.auth.encodeBase64
import co.syvelix.util.logNonFatalException

import com.chibatching.kotpref.pref.AbstractPref

import java.math.BigInteger
import java.security.MessageDigest

import kotlin.reflect.KProperty

class HashedLongPref(
    val default: Long,
    override val key: String?,
    private val commitByDefault: Boolean
) : AbstractPref<Long>() {

    override fun setToEditor(property: KProperty<*>, value: Long, editor: SharedPreferences.Editor) {
        editor.putHashedLong(key ?: property.name, value)
    }

    override fun getFromPreference(property: KProperty<*>, preference: SharedPreferences) =
            preference.getHashedLong(key ?: property.name)

    /**
     * Commits synchronously when commitByDefault is set, and applies asynchronously otherwise.
     */
    override fun setToPreference(property: KProperty<*>, value: Long, preference: SharedPreferences) {
        preference.edit().also {
            it.putHashedLong(key ?: property.name, value)
            if (commitByDefault) {
                it.commit()
            } else {
                it.apply()
            }
        }
    }

    private fun Long.hash(): ByteArray? =
            try {
                val hmac = co.syvelix.auth.hmac
                // BigInteger keeps a sign byte, so 255 hashes as the two bytes 00 FF and -1 as the
                // single byte FF.
                val data = BigInteger.valueOf(this).toByteArray()

                hmac.doFinal(data)
            } catch (e: Exception) {
                logNonFatalException(e)
                null
            }

    private fun SharedPreferences.getHashedLong(prefKey: String): Long {
        // A missing or undecodable hash string skips verification and yields default.
        getString("${prefKey}_hash", null)?.decodeBase64()?.let { savedHash ->
            // Falls back to .default if no long is stored.
            val longToProcess = getLong(prefKey, default)
            val computedHash = longToProcess.hash()

            computedHash?.let { comparableHash ->
                val isIdentifierTheSame = MessageDigest.isEqual(comparableHash, savedHash)
                // If there are no errors and the hashes are equal, return the stored long.
                if (isIdentifierTheSame) {
                    return longToProcess
                }
            }
        }

        return default
    }

    private fun SharedPreferences.Editor.putHashedLong(prefKey: String, value: Long): SharedPreferences.Editor {
        // Write the long.
        putLong(prefKey, value)

        // Compute the HMAC of the long and write it as well.
        val encodedStringValue = try {
            value.hash()?.encodeBase64()
        } catch (e: Exception) {
            logNonFatalException(e)
            null
        }

        // If hashing failed, this passes null, which SharedPreferences treats as removing the hash
        // key, so later reads return default.
        return putString("${prefKey}_hash", encodedStringValue)
    }
}
