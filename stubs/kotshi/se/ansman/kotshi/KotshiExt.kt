// Stands in for the top-level Kotshi helper `se.ansman.kotshi.appendNullableError` that some generated
// adapters import; the served kotshi api 1.0.6 has it only as KotshiUtils.appendNullableError.
package se.ansman.kotshi

fun StringBuilder?.appendNullableError(propertyName: String): StringBuilder =
    KotshiUtils.appendNullableError(this, propertyName)
