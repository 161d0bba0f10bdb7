package co.syvelix.sdk.common.internal.security

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.util.Base64

import co.syvelix.sdk.common.internal.preferences.ZipPrefModel

import java.math.BigInteger
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

class ZipKeyStoreHelper(private val context: Context) {

    private val securePreferences: SecurePreferences = SecurePreferences(context)

    /**
     * Android specific key manager
     * @return an android key store
     */
    private fun getAndroidKeyStore() = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
        // The Android Key Store must be loaded, with no stream, before any lookup.
        load(null)
    }

    /**
     * Gets the RSA private key used to unwrap the AES key
     * @return RSA Private Key reference
     */
    private fun getRsaPrivateKey(): PrivateKey = getAndroidKeyStore().getKey(RSA_ALIAS, null) as PrivateKey? ?: initRsaKeyPair().private

    /**
     * Gets the RSA public key used to wrap the AES key
     * @return RSA Public Key reference
     */
    private fun getRsaPublicKey(): PublicKey = getAndroidKeyStore().getCertificate(RSA_ALIAS)?.publicKey ?: initRsaKeyPair().public

    /**
     * Creates a reference RSA Key Algorithm. Refer to RSA_ECB_TRANSFORMATION for the RSA Algorithm
     * mode and padding
     * @return RSA Key Cipher
     */
    private fun getRsaRawCipher(): Cipher = Cipher.getInstance(RSA_ECB_TRANSFORMATION)

    /**
     * Creates a reference to a pre-initialized RSA Cipher for unwrapping an AES key
     * @return an RSA Cipher
     */
    private fun getRsaUnwrapCipher(): Cipher = getRsaRawCipher().also { it.init(Cipher.UNWRAP_MODE, getRsaPrivateKey()) }

    /**
     * Creates a reference to a pre-initialized RSA Cipher for wrapping an AES key
     * @return an RSA Cipher
     */
    private fun getRsaWrapCipher(): Cipher = getRsaRawCipher().also { it.init(Cipher.WRAP_MODE, getRsaPublicKey()) }

    /**
     * Creates a reference to an AES Cipher
     * @return an AES Cipher
     */
    private fun getAesRawCipher(): Cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)

    /**
     * Creates a reference to a pre-initialized AES Cipher for encryption
     * @return an AES Cipher
     */
    private fun getAesEncryptCipher(): Cipher {
        // The AES key is created on the first encryption only; later calls unwrap the stored one.
        val aesKey = getAesKey() ?: initAesKey()
        return getAesRawCipher().also { cipher ->
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(128, secureRandomBytes(12)))
        }
    }

    /**
     * Creates an RSA key using the Android Key Store to manage access.
     * @return an RSA Key Pair
     */
    private fun initRsaKeyPair(): KeyPair {
        val keyGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE)
        val now = Calendar.getInstance()
        val startDate = now.time
        // 365000 days, about 1000 years, so the certificate does not expire while the key is in
        // use.
        now.add(Calendar.DAY_OF_YEAR, 365000)
        val endDate = now.time

        val rsaSpec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(RSA_ALIAS)
            .setSubject(X500Principal("CN=$RSA_ALIAS"))
            .setSerialNumber(BigInteger.ONE)
            .setStartDate(startDate)
            .setEndDate(endDate)
            .build()

        // Generating under the alias stores the pair in the Android Key Store, so later lookups by
        // RSA_ALIAS find it.
        keyGenerator.initialize(rsaSpec)
        return keyGenerator.generateKeyPair()
    }

    /**
     * Unwraps an encrypted key
     * @return reference to an unwrapped key
     */
    private fun unwrapKey(wrappedKey: String, algorithm: String): Key =
        getRsaUnwrapCipher().unwrap(wrappedKey.decodeBase64(), algorithm, Cipher.SECRET_KEY)

    /**
     * Creates an AES Key and wraps it with an RSA Key pair. The wrapped key is stored to
     * the secure preferences.
     * @return an unwrapped AES key reference
     */
    private fun initAesKey(): Key {
        // 16 bytes gives an AES-128 key.
        val key = SecretKeySpec(secureRandomBytes(keySizeBytes = 16), "AES")
        // Only the RSA-wrapped form is persisted; the raw AES key stays in memory.
        securePreferences.wrappedAesKey = getRsaWrapCipher().wrap(key).encodeBase64()
        return key
    }

    /**
     * Gets a wrapped AES Key from the secure preferences and unwraps it with an RSA
     * key pair.
     * @return an unwrapped AES key reference
     */
    private fun getAesKey(): Key? = securePreferences.wrappedAesKey?.let { unwrapKey(it, "AES") }

    /**
     * Encrypts a string's data and prepends the Initialisation Vector
     * @param data the string to encrypt
     * @return a String with a prepended iv and the cipher encrypted data
     */
    fun aesGcmEncrypt(data: String): String {
        val cipher = getAesEncryptCipher()
        val iv = cipher.iv
        // Layout is IV then ciphertext with its 16-byte GCM tag; a 5-byte string gives 12 + 5 + 16
        // = 33 bytes, 44 Base64 characters.
        return (iv + cipher.doFinal(data.toByteArray())).encodeBase64()
    }

    /**
     * Decrypts a string. Expecting that the first 12 bytes are the iv
     * @param data the encrypted message with an iv prefix
     * @return the decrypted message, null if no AES key is provisioned
     */
    fun aesGcmDecrypt(data: String): String? = getAesKey()?.let { key ->
        val decoded = data.decodeBase64()
        // The first 12 bytes are the IV and the rest is ciphertext plus tag; doFinal throws if the
        // data was altered or the AES key was replaced.
        getAesRawCipher().also { cipher ->
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, decoded, 0, 12))
        }.doFinal(decoded, 12, decoded.size - 12).let { String(it) }
    }

    private fun String.decodeBase64(): ByteArray {
        return Base64.decode(this, Base64.NO_WRAP)
    }

    private fun ByteArray.encodeBase64(): String {
        return Base64.encodeToString(this, Base64.NO_WRAP)
    }

    private fun secureRandomBytes(keySizeBytes: Int): ByteArray {
        return ByteArray(keySizeBytes).also { SecureRandom().nextBytes(it) }
    }

    class SecurePreferences(context: Context) : ZipPrefModel(context) {
        override val prefName = "co.syvelix.sdk_secure_prefs"
        var wrappedAesKey by nullableStringPref()
    }
}
