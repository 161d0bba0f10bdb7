/*
 * Gives each ErrorType a display name, which is its constant name in lowercase.
 */
@file:JvmName("ErrorTypeKt")

package co.syvelix.sdk.core.internal.error

import co.syvelix.sdk.core.internal.helper.ext.toLowerCaseDefaultLocale

internal val ErrorType.displayName: String
    get() = this.name.toLowerCaseDefaultLocale()
