/*
 * Process-wide flag, false unless ZipApp.onCreate assigns activityManager.largeMemory.
 */
@file:JvmName("ZipAppKt")

package co.syvelix

var globalLargeMemoryDevice = false
