// Stands in for the device's Android Key Store, which the JVM under Robolectric lacks: a JCA provider named
// "AndroidKeyStore" with an in-memory KeyStore and an RSA KeyPairGenerator that takes KeyPairGeneratorSpec
// and keeps the pair under the spec's alias (what ZipKeyStoreHelper uses to wrap its AES key).
package co.syvelix.sdk.testing

import android.security.KeyPairGeneratorSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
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

object FakeAndroidKeyStore {
    private const val NAME = "AndroidKeyStore"
    private val pairs = Collections.synchronizedMap(LinkedHashMap<String, KeyPair>())

    /** (Re)registers the provider with an empty store. */
    fun install() {
        pairs.clear()
        Security.removeProvider(NAME)
        Security.addProvider(object : Provider(NAME, "1.0", "in-memory Android Key Store for tests") {
            init {
                putService(object : Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = Store()
                })
                putService(object : Service(this, "KeyPairGenerator", "RSA", Generator::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = Generator()
                })
            }
        })
    }

    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey?) = Unit
        override fun verify(key: PublicKey?, sigProvider: String?) = Unit
        override fun toString() = "certificate of ${key.algorithm} key"
        override fun getPublicKey(): PublicKey = key
    }

    private class Generator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            alias = (params as KeyPairGeneratorSpec).keystoreAlias
        }
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair()
                .also { pair -> alias?.let { pairs[it] = pair } }
    }

    private class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = pairs[alias]?.let { PublicKeyCertificate(it.public) }
        override fun engineGetCreationDate(alias: String): Date? = pairs[alias]?.let { Date() }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            pairs[alias] = KeyPair(chain?.firstOrNull()?.publicKey, key as PrivateKey)
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { pairs.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(pairs.keys.toList())
        override fun engineContainsAlias(alias: String) = pairs.containsKey(alias)
        override fun engineSize() = pairs.size
        override fun engineIsKeyEntry(alias: String) = pairs.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = pairs.entries.firstOrNull { it.value.public == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
