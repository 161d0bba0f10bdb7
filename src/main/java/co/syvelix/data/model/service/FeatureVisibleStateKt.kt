/*
 * Turns a nullable visibility state into on or off: SHOW_PARTIAL defers to the customer flag, and
 * null means off.
 */
@file:JvmName("FeatureVisibleStateKt")

package co.syvelix.data.model.service

fun FeatureVisibleState?.isEnabled(customerFeatureEnabled: Boolean): Boolean =
    when (this) {
        FeatureVisibleState.SHOW_ALL -> true
        FeatureVisibleState.SHOW_PARTIAL -> customerFeatureEnabled
        else -> false
    }
