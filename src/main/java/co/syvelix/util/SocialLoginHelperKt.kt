/*
 * Holds the request code for PayPal profile sharing, published as SocialLoginHelperKt.
 */
@file:JvmName("SocialLoginHelperKt")

package co.syvelix.util

const val PAYPAL_PROFILE_SHARING_RC = 3
