/*
 * Constants for ProductType: its JSON names and the trusted-device cookie pattern.
 */
@file:JvmName("ProductTypeKt")

package co.syvelix.data.model.service

internal const val ZIP_PAY_NAME = "zipPay"

internal const val ZIP_MONEY_NAME = "zipMoney"

internal val trustedDeviceRegex = ".*trusted-device=(\\p{XDigit}+);.*".toRegex()
