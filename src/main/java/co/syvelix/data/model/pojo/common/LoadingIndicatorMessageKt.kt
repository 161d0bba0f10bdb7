/*
 * A shared message that hides the loading indicator, built once on first access.
 */
@file:JvmName("LoadingIndicatorMessageKt")

package co.syvelix.data.model.pojo.common

val dismissLoadingIndicatorMessage by lazy {
  LoadingIndicatorMessage(false)
}
