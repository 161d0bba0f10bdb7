/*
 * Lists the ways a user can sign in: Facebook, PayPal or email.
 */
package co.syvelix.data.model

enum class LoginType {
  FACEBOOK,
  PAYPAL,
  EMAIL,
}
