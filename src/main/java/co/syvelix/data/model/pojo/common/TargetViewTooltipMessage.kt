/*
 * A tooltip anchored to an optional Android View; it overrides each base property and forwards the
 * same values to the TooltipMessage constructor.
 */
package co.syvelix.data.model.pojo.common

import android.view.View

data class TargetViewTooltipMessage(
  val targetView: View? = null,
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
