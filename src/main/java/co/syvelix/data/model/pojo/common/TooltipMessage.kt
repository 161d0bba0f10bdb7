/*
 * A sealed base for tooltip messages, so callers can match its subclasses exhaustively with when.
 */
package co.syvelix.data.model.pojo.common

sealed class TooltipMessage(
  open val messageRes: Int,
  open val contentContainerOffset: Int,
  open val showOrHide: Boolean,
  open val displayMillis: Long,
)
