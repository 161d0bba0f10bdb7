/*
 * A shared dismiss message with zero message and zero display time, built lazily once.
 */
@file:JvmName("SnackbarMessageKt")

package co.syvelix.data.model.pojo.common

val dismissSnackbarMessage by lazy {
  SnackbarMessage(0, true, 0)
}
