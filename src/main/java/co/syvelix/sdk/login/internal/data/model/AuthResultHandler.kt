/*
 * Callbacks for the success, error and cancel outcomes of authentication.
 */
package co.syvelix.sdk.login.internal.data.model

interface AuthResultHandler {
    fun onAuthSuccess()
    fun onAuthError(ex: String? = null)
    fun onAuthCancel()
}
