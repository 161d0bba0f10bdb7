/*
 * Stores a nullable String in SharedPreferences, encrypting it with aesGcmEncrypt on write and
 * decrypting it with aesGcmDecrypt on read, and writes a null value as null. Immediate saves also
 * report on an injected Koin subject whether encryption produced a result.
 */
package co.syvelix.data.preferences

import android.content.SharedPreferences

import co.syvelix.auth.aesGcmDecrypt
import co.syvelix.auth.aesGcmEncrypt
import co.syvelix.di.KoinName

import com.chibatching.kotpref.pref.AbstractPref

import io.reactivex.subjects.PublishSubject

import kotlin.reflect.KProperty

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class NullableEncryptedStringPref(
    val default: String?,
    override val key: String?,
    private val commitByDefault: Boolean
) : AbstractPref<String?>(), KoinComponent {
    /**
     * Resolved lazily from Koin under the CRYPTO_RESULT name on first use.
     */
    private val cryptoResultSubject: PublishSubject<Boolean> by inject(KoinName.CRYPTO_RESULT.name)

    override fun setToEditor(property: KProperty<*>, value: String?, editor: SharedPreferences.Editor) {
        // Batched writes through Kotpref's editor encrypt the value but publish nothing to
        // cryptoResultSubject.
        editor.putString(
            key ?: property.name, if (value != null) {
                aesGcmEncrypt(value)
            } else {
                null
            }
        )
    }

    override fun getFromPreference(property: KProperty<*>, preference: SharedPreferences): String? {
        val encryptedString = preference.getString(key ?: property.name, default)

        return encryptedString?.let { aesGcmDecrypt(it) }
    }

    override fun setToPreference(property: KProperty<*>, value: String?, preference: SharedPreferences) {
        preference.edit().also {
            it.putString(key ?: property.name, value?.run {
                val result = aesGcmEncrypt(this)
                // Emits false when encryption returns null, and in that case putString with null
                // removes the key; only non-null values emit.
                cryptoResultSubject.onNext(result != null)
                result
            })
            if (commitByDefault) {
                it.commit()
            } else {
                it.apply()
            }
        }
    }
}
