/*
 * Declares a top-level request code constant that Java code reaches through the
 * ZipSDKInternalManagerKt class.
 */
@file:JvmName("ZipSDKInternalManagerKt")

package co.syvelix.view.sdk

const val ZIP_GIFTCARDS_CHECKOUT_RC = 1007
