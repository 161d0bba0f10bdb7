/*
 * Gives the frame ranges played from the two Lottie assets. Loading uses frames 1–58, failure
 * 20–70, and success ends at 100.
 */
@file:JvmName("ShopCardViewUIKt")

package co.syvelix.view.shop.vcn

//Loading and Failed
const val FAILED_ASSET = "loading_and_failed.json"
const val START_FAILED_FRAME: Int = 20
const val END_FAILED_FRAME: Int = 70
const val START_LOADING_FRAME: Int = 1
const val END_LOADING_FRAME: Int = 58

//Loading and Success
const val LOADING_SUCCESS_ASSET = "loading_and_success.json"
const val END_SUCCESS_FRAME : Int = 100
