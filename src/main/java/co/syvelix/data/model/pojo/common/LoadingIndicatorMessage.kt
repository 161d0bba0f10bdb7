/*
 * Carries a show-or-hide request for a loading indicator; the defaults ask to show it.
 */
package co.syvelix.data.model.pojo.common

data class LoadingIndicatorMessage(
  val shouldShow: Boolean = true,
  val length: Int = 0,
  val tag: String? = null,
  val clearAll: Boolean = false,
)
