/*
 * Gives each ErrorSubType a display name, which is its enum constant name in lowercase.
 */
@file:JvmName("ErrorSubTypeKt")

package co.syvelix.sdk.core.internal.error

import co.syvelix.sdk.core.internal.helper.ext.toLowerCaseDefaultLocale

internal val ErrorSubType.displayName: String
    get() = this.name.toLowerCaseDefaultLocale()
