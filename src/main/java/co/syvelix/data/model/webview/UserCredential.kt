/*
 * Holds a user name and a password as two required strings.
 */
package co.syvelix.data.model.webview

data class UserCredential(val userName: String, val password: String)
