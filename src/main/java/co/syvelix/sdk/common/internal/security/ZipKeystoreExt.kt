/*
 * Names the key store provider, cipher transformations and RSA key alias that ZipKeyStoreHelper
 * uses.
 */
package co.syvelix.sdk.common.internal.security

internal const val ANDROID_KEY_STORE = "AndroidKeyStore"
internal const val RSA_ECB_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
internal const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"
internal const val RSA_ALIAS = "rsa_key"
