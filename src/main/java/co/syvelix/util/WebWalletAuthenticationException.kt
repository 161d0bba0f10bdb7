/*
 * Unchecked exception for failed web wallet authentication, with a default message.
 */
package co.syvelix.util

class WebWalletAuthenticationException(message: String = "Web wallet authentication failed.") : RuntimeException(message)
