/*
 * Shared SMS verification constants: API error codes, the code length and a digit pattern.
 */
package co.syvelix.view.mfa

// sms verification constants
internal const val SMS_CODE_EXPIRED = "SmsVerification.CodeExpired"
internal const val SMS_INVALID_CODE = "SmsVerification.InvalidCode"
internal const val SMS_MAX_REQUEST_COUNT_EXCEEDED = "SmsVerification.MaxRequestCountExceeded"
internal const val SMS_MOBILE_PHONE_NOT_FOUND = "SmsVerification.MobilePhoneNotFound"
internal const val CUSTOM_PIN_LENGTH = 6
/**
 * The regex is built once, on first use. Used with matches(), it accepts exactly six digits.
 */
internal val SMS_CODE_PATTERN by lazy {
    """\d{$CUSTOM_PIN_LENGTH}""".toRegex()
}
