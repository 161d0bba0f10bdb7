/*
 * String constants for purchase error codes, each prefixed with Purchase., held in a companion
 * object so they can be reached without an instance.
 */
package co.syvelix.data.model.service.instore

class ErrorMessages {
  companion object {
    const val PURCHASE_SMS_VERIFICATION_NOT_COMPLETED = "Purchase.SmsVerificationNotCompleted"
    const val PURCHASE_NO_PAYMENT_METHOD = "Purchase.NoPaymentMethod"
    const val PURCHASE_ACCOUNT_CANNOT_TRANSACT = "Purchase.AccountCannotTransact"
  }
}
