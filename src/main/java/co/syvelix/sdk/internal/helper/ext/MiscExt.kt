/*
 * Adds two doubles through their decimal string forms, so 0.1 safeAdd 0.2 gives 0.3 rather than
 * 0.30000000000000004.
 */
package co.syvelix.sdk.internal.helper.ext

import java.math.BigDecimal

fun Double.safeAdd(other: Double) =
    BigDecimal(java.lang.Double.toString(this))
        .add(BigDecimal(java.lang.Double.toString(other)))
        .toDouble()
