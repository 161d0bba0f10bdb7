// Stands in for Koin 1.x (not served by any registry): parameters handed to a definition.
package org.koin.core.parameter

/** The values a caller passes to a definition, read by position (destructuring). */
class ParameterList(vararg val values: Any?) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> component1(): T = values[0] as T
}

typealias ParameterDefinition = () -> ParameterList
typealias ParametersDefinition = () -> ParameterList

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }

fun parametersOf(vararg values: Any?): ParameterList = ParameterList(*values)
