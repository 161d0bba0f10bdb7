/*
 * Stores encryption and signing keys in the Android Keystore and uses them for AES-GCM string
 * encryption, HMAC-SHA256 signing and Base64 conversion. On API 23 and up, the AES and HMAC keys
 * are generated inside the keystore. On older devices, random keys are made in memory, wrapped
 * with a keystore RSA key pair, and saved Base64-encoded in SecurePreferences, then unwrapped on
 * each use. Each getter builds a new KeyStore, Cipher or Mac, and any missing key is created on
 * first access.
 */
package co.syvelix.auth

import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import co.syvelix.ZipApp
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.util.logNonFatalException
import java.math.BigInteger
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit

private const val ANDROID_KEY_STORE = "AndroidKeyStore"

private const val RSA_ALIAS = "rsa_key"
private const val RSA_ECB_TRANSFORMATION = "RSA/ECB/PKCS1Padding"

private const val AES_GCM_ALIAS = "aes_key"
private const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"

private const val HMAC_ALIAS = "hmac_sha256_key"
private const val HMAC_ALGORITHM = "HmacSHA256"

/**
 * Each access loads a new keystore instance; load(null) must run before any entry can be read.
 */
private val androidKeyStore: KeyStore
  get() = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
    // Initialize the Android Keystore
    load(null)
  }

/**
 * If no entry exists under the alias, a new pair is generated; the public-key getter does the
 * same, so whichever is read first creates the pair.
 */
private val rsaPrivateKey: PrivateKey
  get() = (androidKeyStore.getKey(RSA_ALIAS, null) as PrivateKey?) ?: initRsaKeyPair().private

private val rsaPublicKey: PublicKey
  get() = androidKeyStore.getCertificate(RSA_ALIAS)?.publicKey ?: initRsaKeyPair().public

/**
 * Each access returns a new, uninitialized cipher, so the wrap and unwrap getters below each
 * initialize their own instance.
 */
private val rsaRawCipher: Cipher
  get() = Cipher.getInstance(RSA_ECB_TRANSFORMATION)

private val rsaUnwrapCipher: Cipher
  get() = rsaRawCipher.apply { init(Cipher.UNWRAP_MODE, rsaPrivateKey) }

private val rsaWrapCipher: Cipher
  get() = rsaRawCipher.apply { init(Cipher.WRAP_MODE, rsaPublicKey) }

@Suppress("DEPRECATION")
private val aesRawCipher: Cipher
  get() = Cipher.getInstance(AES_GCM_TRANSFORMATION)

@Suppress("DEPRECATION")
private val aesEncryptCipher: Cipher
  get() = (aesKey ?: initAesKey()).let { key ->
    aesRawCipher.apply {
      // A keystore-backed key on API 23+ generates its own random IV, so none is passed; older
      // devices supply a fresh 12-byte IV with a 128-bit tag.
      if (SDK_INT >= M) {
        init(Cipher.ENCRYPT_MODE, key)
      } else {
        init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, secureRandomBytes(12)))
      }
    }
  }

private fun secureRandomBytes(length: Int): ByteArray =
  ByteArray(length).also { bytes -> SecureRandom().nextBytes(bytes) }

@Suppress("DEPRECATION")
private fun initRsaKeyPair(): KeyPair =
  KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE).run {
    // The certificate is valid from now for 1000 * 365 = 365,000 days.
    val start = Instant.now()
    initialize(KeyPairGeneratorSpec.Builder(ZipApp.context)
      .setAlias(RSA_ALIAS)
      .setSubject(X500Principal("CN=$RSA_ALIAS"))
      .setSerialNumber(BigInteger.ONE)
      .setStartDate(DateTimeUtils.toDate(start))
      .setEndDate(DateTimeUtils.toDate(start.plus(1000 * 365, ChronoUnit.DAYS)))
      .build()
    )
    generateKeyPair()
  }

@Suppress("SameParameterValue")
private fun unwrapKey(wrappedKey: String, algorithm: String): Key =
  rsaUnwrapCipher.unwrap(wrappedKey.decodeBase64(), algorithm, Cipher.SECRET_KEY)

/**
 * Below API 23, a 128-bit key is wrapped with the RSA public key and saved before it is returned,
 * so the aesKey getter can later unwrap it with the private key.
 */
@Suppress("DEPRECATION")
private fun initAesKey(): Key =
  if (SDK_INT >= M) {
    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
      .run {
        init(
          KeyGenParameterSpec.Builder(AES_GCM_ALIAS,
                                      KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()
        )
        generateKey()
      }
  } else {
    SecretKeySpec(secureRandomBytes(16), "AES")
      .also { key -> SecurePreferences.wrappedAesKey = rsaWrapCipher.wrap(key).encodeBase64() }
  }

/**
 * Null when no AES key has been created yet; decryption relies on this to return null instead of
 * generating a key.
 */
private val aesKey: Key?
  get() =
    if (SDK_INT >= M) {
      (androidKeyStore.getEntry(AES_GCM_ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey
    } else {
      SecurePreferences.wrappedAesKey?.let { unwrapKey(it, "AES") }
    }

// The 12-byte IV is prepended to the ciphertext.
fun aesGcmEncrypt(data: String): String? =
  try {
    // Output layout is the 12-byte IV, then the ciphertext, then the 16-byte tag; for example, a
    // 5-byte input gives 12 + 5 + 16 = 33 bytes before Base64. Any exception is logged and null is
    // returned.
    with(aesEncryptCipher) { iv + doFinal(data.toByteArray()) }.encodeBase64()
  } catch (e: Exception) {
    e.logNonFatalException()
    null
  }

fun aesGcmDecrypt(data: String): String? =
  try {
    // The first 12 decoded bytes are read as the IV and the rest as ciphertext plus tag. GCM
    // checks the tag in doFinal, so altered data or input shorter than 12 bytes throws, and the
    // call returns null.
    aesKey?.let { key ->
      data.decodeBase64().let { bytes ->
        aesRawCipher
          .apply { init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12)) }
          .doFinal(bytes, 12, bytes.size - 12)
      }
        .let { bytes -> String(bytes) }
    }
  } catch (e: Exception) {
    e.logNonFatalException()
    null
  }

/**
 * Each access returns a new Mac. Below API 23, the fallback is a 256-bit random key that is
 * wrapped and saved before use, so later calls unwrap the same key.
 */
val hmac: Mac
  get() = Mac.getInstance(HMAC_ALGORITHM)
    .apply {
      @Suppress("DEPRECATION")
      init(when {
             SDK_INT >= M ->
               androidKeyStore.getKey(HMAC_ALIAS, null)
                 ?: KeyGenerator.getInstance(HMAC_ALGORITHM, ANDROID_KEY_STORE)
                   .apply {
                     init(KeyGenParameterSpec.Builder(HMAC_ALIAS, KeyProperties.PURPOSE_SIGN)
                            .build()
                     )
                   }
                   .generateKey()
             else ->
               SecurePreferences.wrappedHmacKey
                 ?.let { unwrapKey(it, HMAC_ALGORITHM) }
                 ?: SecretKeySpec(secureRandomBytes(32),
                                  HMAC_ALGORITHM).also { key ->
                   SecurePreferences.wrappedHmacKey = rsaWrapCipher.wrap(key).encodeBase64()
                 }
           })
    }

/**
 * Returns the 32-byte HMAC-SHA256 of the string's UTF-8 bytes.
 */
fun hmacSign(data: String): ByteArray = hmac.doFinal(data.toByteArray())

fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)

fun String.decodeBase64AsString() = String(Base64.decode(this, Base64.NO_WRAP))

/**
 * NO_WRAP keeps the output on one line, matching the flags used by the decoders above.
 */
fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
