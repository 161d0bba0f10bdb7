/*
 * A tooltip tied to an optional tab index, passing its shared fields up to the sealed
 * TooltipMessage base.
 */
package co.syvelix.data.model.pojo.common

data class TabTooltipMessage(
  val tabIndex: Int? = null,
  override val messageRes: Int,
  override val contentContainerOffset: Int = 0,
  override val showOrHide: Boolean = true,
  override val displayMillis: Long = 5000,
) : TooltipMessage(
  messageRes,
  contentContainerOffset,
  showOrHide,
  displayMillis
)
