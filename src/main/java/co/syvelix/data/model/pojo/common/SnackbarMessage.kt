/*
 * Describes a snackbar: an Int message, a success flag and a display time defaulting to 5000 ms.
 */
package co.syvelix.data.model.pojo.common

data class SnackbarMessage(
  val message: Int,
  val success: Boolean = true,
  val displayMillis: Int = 5000,
)
