/*
 * Hashes bytes with SHA-256 into uppercase hex or raw bytes, and encodes bytes as Base64 without
 * line breaks, either standard or URL-safe and unpadded.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.util.Base64
import java.security.MessageDigest

private val sha256Digest: MessageDigest get() = MessageDigest.getInstance("SHA-256")

/**
 * Each byte becomes two hex digits, so -1 gives "FF" and the result is 64 characters.
 */
internal fun ByteArray.sha256(): String =
    sha256Digest.digest(this).joinToString("") { String.format("%02X", it) }

internal fun ByteArray.sha256InBytes(): ByteArray = sha256Digest.digest(this)

internal fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

internal fun ByteArray.encodeBase64URL(): String =
    Base64.encodeToString(this, Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING)
