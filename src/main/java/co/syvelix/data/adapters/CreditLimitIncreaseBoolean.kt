/*
 * A Moshi qualifier for Boolean values read by CreditLimitIncreaseBooleanAdapter; runtime
 * retention lets Moshi see it.
 */
package co.syvelix.data.adapters

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CreditLimitIncreaseBoolean
