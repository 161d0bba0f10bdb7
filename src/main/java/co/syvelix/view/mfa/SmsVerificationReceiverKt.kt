/*
 * Declares SMS_CONSENT_REQUEST, an integer constant shared by the mfa package.
 */
@file:JvmName("SmsVerificationReceiverKt")

package co.syvelix.view.mfa

const val SMS_CONSENT_REQUEST = 3
