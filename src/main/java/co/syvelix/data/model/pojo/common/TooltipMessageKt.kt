/*
 * Lazily built dismiss messages for each tooltip kind, with showOrHide false and zero display
 * time.
 */
@file:JvmName("TooltipMessageKt")

package co.syvelix.data.model.pojo.common

val dismissTabTooltipMessage by lazy {
  TabTooltipMessage(null, 0, 0, false, 0L)
}

val dismissTargetViewTooltipMessage by lazy {
  TargetViewTooltipMessage(null, 0, 0, false, 0L)
}
