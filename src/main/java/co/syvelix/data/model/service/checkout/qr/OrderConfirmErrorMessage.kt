/*
 * Declares two constants, DECLINED and UNKNOWN, with no fields or methods.
 */
package co.syvelix.data.model.service.checkout.qr

enum class OrderConfirmErrorMessage {
  DECLINED,
  UNKNOWN
}
