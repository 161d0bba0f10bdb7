/*
 * Formats a Double as currency text: the sign is prepended separately and the resource formats the
 * absolute value, so -5.0 becomes "-" plus the formatted 5.0.
 */
package co.syvelix.sdk.core.internal.helper.ext

import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.ZipSDKContext
import kotlin.math.abs

internal val Double.asCurrency: String
    get() {
        val sign = if (this < 0) "-" else ""
        return "$sign${ZipSDKContext.appContext.getString(R.string.co_syvelix_balance_as_currency, abs(this))}" // ktlint-disable max-line-length
    }
