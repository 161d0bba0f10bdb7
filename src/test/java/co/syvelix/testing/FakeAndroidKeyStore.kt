// Stands in for the device's AndroidKeyStore in Robolectric tests, whose JVM has no such JCA provider: a provider
// named "AndroidKeyStore" with an in-memory KeyStore, AES and HmacSHA256 KeyGenerators and an RSA KeyPairGenerator
// that keep what they generate under the alias of their KeyGenParameterSpec / KeyPairGeneratorSpec. The keys are
// plain JDK keys, so Cipher and Mac work on them with the JVM's own providers.
package co.syvelix.testing

import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Every key lives in entries, shared by the generators, which write to it, and the Store, which
 * reads and writes it.
 */
object FakeAndroidKeyStore {
    /**
     * This is both the provider name and the KeyStore type, so KeyStore.getInstance with this name
     * resolves here.
     */
    private const val NAME = "AndroidKeyStore"

    /** alias -> KeyPair or SecretKey; lives as long as this sandbox, like a device's keys across app runs. */
    private val entries = Collections.synchronizedMap(LinkedHashMap<String, Any>())

    /** Registers the provider, once per sandbox: one from another sandbox's class loader is replaced. */
    @Synchronized
    fun install() {
        // The is check matches only this class loader's Registration. A provider registered by
        // another sandbox is a different class, fails the check, and is replaced below.
        if (Security.getProvider(NAME) is Registration) return
        // addProvider refuses a provider whose name is already registered, so any old entry must
        // be removed first; removeProvider does nothing when there is none.
        Security.removeProvider(NAME)
        Security.addProvider(Registration())
    }

    private class Registration : Provider(NAME, "1.0", "in-memory AndroidKeyStore for tests") {
        init {
            service("KeyStore", NAME, Store::class.java) { Store() }
            service("KeyPairGenerator", "RSA", RsaGenerator::class.java) { RsaGenerator() }
            // Defaults: AES gets 128 bits and HmacSHA256 gets 256 bits, unless the caller sets a
            // size.
            service("KeyGenerator", "AES", SecretGenerator::class.java) { SecretGenerator("AES", 128) }
            service("KeyGenerator", "HmacSHA256", SecretGenerator::class.java) { SecretGenerator("HmacSHA256", 256) }
        }

        /**
         * newInstance is overridden to call the lambda instead of constructing the class by
         * reflection. SecretGenerator needs constructor arguments, so reflection could not build
         * it. spi.name only fills the class name that Service requires.
         */
        private fun service(type: String, algorithm: String, spi: Class<*>, create: () -> Any) =
            putService(object : Service(this, type, algorithm, spi.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = create()
            })
    }

    /** What getCertificate gives for a key pair: only its public key, which is all the callers read. */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        /**
         * Returns the public key's encoding, not a real certificate's.
         */
        override fun getEncoded(): ByteArray = key.encoded
        /**
         * Both verify overloads accept every key.
         */
        override fun verify(key: PublicKey?) = Unit
        override fun verify(key: PublicKey?, sigProvider: String?) = Unit
        override fun toString() = "certificate of ${key.algorithm} key"
        override fun getPublicKey(): PublicKey = key
    }

    /**
     * Returns null for any other spec type; keys generated with a null alias are returned but
     * never stored.
     */
    @Suppress("DEPRECATION")
    private fun aliasOf(params: AlgorithmParameterSpec?): String? = when (params) {
        is KeyGenParameterSpec -> params.keystoreAlias
        is KeyPairGeneratorSpec -> params.keystoreAlias
        else -> null
    }

    private class RsaGenerator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        /**
         * The requested size is ignored; every pair is 2048-bit RSA.
         */
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            alias = aliasOf(params)
        }
        /**
         * The JDK provider is named explicitly, so the pair is a plain JDK key pair that the JVM's
         * Cipher works on.
         */
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair()
                .also { pair -> alias?.let { entries[it] = pair } }
    }

    private class SecretGenerator(private val algorithm: String, private val defaultBits: Int) : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = defaultBits
        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * An explicit key size replaces the default until a spec sets it again.
         */
        override fun engineInit(keysize: Int, random: SecureRandom?) {
            bits = keysize
        }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            alias = aliasOf(params)
            // KeyGenParameterSpec reports -1 when no size was set, which takeIf turns into the
            // default. For example, an AES spec without a size gives 128 bits.
            bits = (params as? KeyGenParameterSpec)?.keySize?.takeIf { it > 0 } ?: defaultBits
        }
        /**
         * bits / 8 random bytes make the key: 256 bits gives 32 bytes.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, algorithm)
                .also { key -> alias?.let { entries[it] = key } }
    }

    /**
     * Load and store do nothing, so load(null) succeeds and the keys last only in memory.
     */
    private class Store : KeyStoreSpi() {
        /**
         * For a key pair, only its private half is returned as the key.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val entry = entries[alias]) {
            is KeyPair -> entry.private
            is SecretKey -> entry
            else -> null
        }
        /**
         * Only key pairs have a certificate; secret keys give null.
         */
        override fun engineGetCertificate(alias: String): Certificate? =
            (entries[alias] as? KeyPair)?.let { PublicKeyCertificate(it.public) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            when (val entry = entries[alias]) {
                is KeyPair -> KeyStore.PrivateKeyEntry(entry.private, arrayOf<Certificate>(PublicKeyCertificate(entry.public)))
                is SecretKey -> KeyStore.SecretKeyEntry(entry)
                else -> null
            }
        /**
         * Returns the current time on each call, not when the key was made.
         */
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.let { Date() }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // A private key is paired with the public key of the chain's first certificate; with
            // no chain, the public half is null.
            entries[alias] = if (key is PrivateKey) KeyPair(chain?.firstOrNull()?.publicKey, key) else key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("AndroidKeyStore takes no encoded keys")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("no trusted certificates here")
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }
        /**
         * The keys are copied under the map's lock, because iterating a synchronized map's views
         * needs manual synchronisation.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(synchronized(entries) { entries.keys.toList() })
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        /**
         * Every entry is a key entry; none is ever a certificate entry.
         */
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * Entries are matched by public key equality. The search runs under the lock because it
         * iterates the map.
         */
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            synchronized(entries) { entries.entries.firstOrNull { (it.value as? KeyPair)?.public == cert.publicKey }?.key }
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
