@file:JvmName("AbstractActivityKt")

package co.syvelix.view.base

import co.syvelix.data.preferences.AppPreferences

const val PINCODE_REQUEST_CODE = 999
var isLaunchingDeepLink = false
/**
 * Starts from the stored preference value; only code in this file can reassign it.
 */
var globalTopWindowInset = AppPreferences.deviceTopWindowInset
    private set
