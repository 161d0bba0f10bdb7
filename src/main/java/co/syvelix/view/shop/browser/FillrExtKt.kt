/*
 * Sets the active Fillr mode as a constant, CONDITIONAL_ON.
 */
@file:JvmName("FillrExtKt")

package co.syvelix.view.shop.browser

val currentFillrMode = FillrMode.CONDITIONAL_ON
