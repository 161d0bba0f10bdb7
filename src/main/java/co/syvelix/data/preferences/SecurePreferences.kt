/*
 * Keeps security state in its own preference file: wrapped keys, a serialized AuthState, PIN
 * attempt counters and a digest of the PIN. The PIN is stored as base64 of hmacSign output, and
 * checkPin recomputes and compares it. updatePinFailedAttempts counts down from 5 and records the
 * time of the first failure, and clearPinFailedAttempts restores both values. On first access,
 * init copies values out of the legacy Hawk storage, then deletes Hawk2.xml so the migration runs
 * only while that file exists.
 */
package co.syvelix.data.preferences

import android.os.SystemClock
import androidx.core.content.edit
import co.syvelix.ZipApp
import co.syvelix.auth.decodeBase64
import co.syvelix.auth.encodeBase64
import co.syvelix.auth.hmacSign
import co.syvelix.di.GenericJsonParser
import co.syvelix.util.toHexString
import com.chibatching.kotpref.KotprefModel
import com.orhanobut.hawk.Hawk
import java.io.File
import java.security.MessageDigest
import net.openid.appauth.AuthState

object SecurePreferences : KotprefModel(ZipApp.context) {
    override val kotprefName: String = "${context.packageName}_secure_preferences"

    var wrappedAesKey by nullableStringPref()
    var wrappedHmacKey by nullableStringPref()

    private var _savedAuthState by nullableEncryptedStringPref()

    var savedAuthState: AuthState?
        get() = _savedAuthState?.let { AuthState.jsonDeserialize(it) }
        set(value) {
            // Assigning null stores null, so savedAuthState reads back as null.
            _savedAuthState = value?.jsonSerializeString()
        }

    var appBackgroundElapsedRealtime: Long by hashedLongPref(default = -1)
    /**
     * 20 * 60_000 evaluates to 1,200,000.
     */
    var pinResetTimeout: Long by hashedLongPref(default = 20 * 60_000)
    var pinFirstFailedAttemptTimestamp: Long by hashedLongPref(default = -1)
    var pinRemainingAttempts: Long by hashedLongPref(default = 5)

    fun clearPinFailedAttempts() {
        pinFirstFailedAttemptTimestamp = -1
        pinRemainingAttempts = 5
    }

    /**
     * Trace: the first failure sees 5, records elapsedRealtime and leaves 4; after five calls the
     * count is 0 and further calls return early, so it never goes below 0.
     */
    fun updatePinFailedAttempts() {
        if (isOverPinMaxAttempts()) return
        if (neverFailedOnPinAttempt) {
            pinFirstFailedAttemptTimestamp = SystemClock.elapsedRealtime()
        }
        pinRemainingAttempts--
    }

    fun isOverPinMaxAttempts(): Boolean = pinRemainingAttempts <= 0

    /**
     * Depends on 5 being both the default and the reset value in clearPinFailedAttempts, so all
     * three must change together.
     */
    private val neverFailedOnPinAttempt: Boolean
        get() = pinRemainingAttempts == 5L

    private var pinHash: String? by nullableStringPref()

    fun storePinHash(pin: String) {
        val hash = hmacSign(pin)
        pinHash = hash.encodeBase64()
    }

    /**
     * Returns false when no hash is stored or when decodeBase64 yields null; MessageDigest.isEqual
     * takes the same time wherever the bytes differ.
     */
    fun checkPin(testPin: String): Boolean {
        return pinHash?.let { pinHash ->
            pinHash.decodeBase64()?.let { hash ->
                MessageDigest.isEqual(hash, hmacSign(testPin))
            }
        } ?: false
    }

    fun isPinCodeSet(): Boolean {
        return pinHash != null
    }

    init {
        val hawkFile = File("${context.applicationInfo.dataDir}/shared_prefs/Hawk2.xml")
        if (hawkFile.exists()) {
            Hawk.init(context).setParser(GenericJsonParser).build()

            _savedAuthState = Hawk.get<String>("authState")

            // Attempt to get PIN from SharedPreferences first
            val pinFromPreferences = UserPreferences.preferences.getString("pincode", null)?.let {
                // Removes the plain value from UserPreferences so it is not kept there after
                // migration.
                UserPreferences.preferences.edit { remove("pincode") }
                it
            }

            // If no PIN found in SharedPreferences, try Hawk storage
            val finalPin = pinFromPreferences ?: Hawk.get<String>("pinCode")
            // The legacy PIN was stored as a SHA-256 hex digest; find the 4-digit PIN that matches it
            finalPin?.let { pin ->
                val sha256 = MessageDigest.getInstance("SHA-256")
                // digest() resets the MessageDigest, so one instance serves every try; for
                // example, i = 42 hashes "0042". If nothing matches, no hash is stored and
                // isPinCodeSet stays false.
                for (i in 0..9999) {
                    val testPin = String.format("%04d", i)
                    val hash = sha256.digest(testPin.toByteArray())
                    if (hash.toHexString() == pin) {
                        storePinHash(testPin)
                        break
                    }
                }
            }

            // Without the file, the exists check fails on later launches and the migration is
            // skipped.
            hawkFile.delete()
        }
    }
}
