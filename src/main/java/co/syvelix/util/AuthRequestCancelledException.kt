/*
 * An IOException for a cancelled IDP request, with a prefixed message and an optional cause.
 */
package co.syvelix.util

import java.io.IOException

class AuthRequestCancelledException(message: String, cause: Throwable? = null) : IOException("IDP request cancelled: $message", cause)
