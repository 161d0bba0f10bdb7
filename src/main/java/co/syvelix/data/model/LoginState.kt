/*
 * Lists the login states, including a forced logout distinct from a normal logout.
 */
package co.syvelix.data.model

enum class LoginState {
  LOGGED_OUT,
  FORCED_LOGOUT,
  LOGGED_IN,
  LOGGING_IN,
}
